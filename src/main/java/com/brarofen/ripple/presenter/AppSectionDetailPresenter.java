/*
 * Makes a click open the section detail screen for the model's action. The action's intent and URL
 * are passed, along with the model, to the navigation service.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class AppSectionDetailPresenter extends BasePresenter {

  @Override
  protected void bind(final Model data) {
    helper().clicked(new LoggingClickListener(data) {

      @Override
      public boolean doClick(View v) {
        // A model without an action does not navigate on click.
        if (data.getAction() != null) {
          ((INavigationManager) CommonDataContext.getInstance().getServiceManager(
              "navigation")).navigateToSectionDetail(
              view().getContext(), data.getAction().intent, data.getAction().url, data);
        }
        return false;
      }
    });
  }
}
