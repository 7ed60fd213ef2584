/*
 * Makes a card clickable when its model's action has a non-empty intent or url, navigating through
 * the navigation service and logging the click as a CARD REDIRECT. Without such a target the click
 * listener is removed and the view is only tagged for logging. A null model changes nothing.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;

public class CardActionPresenter extends BasePresenter {

  @Override
  protected void bind(final Model model) {
    if (model != null) {
      // Intent wins over url. For example, an empty intent and url "u" give "u", while a null
      // action or two empty strings give null.
      String eventUrl = model.getAction() == null ? null :
          TextUtils.isEmpty(model.getAction().intent) ?
              TextUtils.isEmpty(model.getAction().url) ? null : model.getAction().url : model.getAction().intent;
      if (eventUrl == null) {
        view().setOnClickListener(null);
        CommonDataContext
            .getInstance()
            .getLogger()
            .bindViewTagTo(view(), Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT, null, null).bindModelTo(view(), model);
      } else {
        LoggingClickListener listener = new LoggingClickListener(model) {
          @Override
          public boolean doClick(View v) {
            boolean valid = false;
            // The action is checked again at click time, and the returned flag reports whether
            // navigation was attempted.
            if (model.getAction() != null) {
              valid = true;
              ((INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation")).navigateTo(v.getContext(), model, CardActionPresenter.this.view());
            }
            return valid;
          }
        };

        listener.setLogging(view(), Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT, eventUrl, null);
        view().setOnClickListener(listener);
      }
    }
  }

  @Override
  public void unbind() {
    view().setOnClickListener(null);
  }

}
