/*
 * Opens the detail page for the bound model on click, passing the configured flags to
 * navigateToDetail, and logs the click as a CARD REDIRECT with the model title.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;

public class DetailActionPresenter extends BasePresenter {

  private int flags;

  public DetailActionPresenter(int flags) {
    this.flags = flags;
  }

  public DetailActionPresenter() {
    // The default flags are 262, and any caller-supplied value goes to navigateToDetail as is.
    this(262);
  }

  @Override
  protected void bind(final Model model) {
    view().setOnClickListener(new LoggingClickListener(model) {

      @Override
      public boolean doClick(View view) {
        ((INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation")).navigateToDetail(DetailActionPresenter.this.context(), view, model, flags);
        // Logging details are set inside the click, after navigation is requested, with the title
        // as the event value.
        setLogging(view, Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT, model.getTitle(), null);
        return true;
      }
    });
  }
}
