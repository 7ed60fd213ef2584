/*
 * Makes a card's view clickable. Bind sets a logging click listener that, when the model has an
 * action, asks the "navigation" service to open it and records a redirect log with the module and
 * element given at construction. Unbind removes the listener.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;

public class RedirectActionPresenter extends BasePresenter {
  private Logger.Module module;
  private ViewLogPackage.Element element;

  public RedirectActionPresenter(Logger.Module module, ViewLogPackage.Element element) {
    this.module = module;
    this.element = element;
  }

  @Override
  protected void bind(final Model model) {
    view().setOnClickListener(new LoggingClickListener(model) {
      @Override
      public boolean doClick(View v) {
        // When there is no action, nothing is navigated or logged, and false goes back to
        // LoggingClickListener.
        if (model.getAction() != null) {
          redirect(view(), model);
          setRedirectLogging(v, module, element, model.getAction());
          return true;
        } else {
          return false;
        }
      }
    });
  }

  @Override
  public void unbind() {
    view().setOnClickListener(null);
  }

  /**
   * Protected so that subclasses can replace how the model is opened. The base version routes
   * through the "navigation" service.
   */
  protected void redirect(View view, Model model) {
    INavigationManager manager = (INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
    manager.navigateTo(view.getContext(), model, view());
  }
}
