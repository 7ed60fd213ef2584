/*
 * Base adapter for spinners that records user actions through the shared Logger from
 * CommonDataContext. Both helpers tag the container view as a SPINNER element with a module,
 * action and target, bind the model when one is given, then log a click on that view. logRedirect
 * always uses the REDIRECT action, while logAction takes it from the caller.
 */
package com.brarofen.ripple_framework.view;

import android.view.View;
import android.widget.BaseAdapter;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;

public abstract class SpinnerAdapter extends BaseAdapter {

  protected static final String DROPDOWN = "DROPDOWN";
  protected static final String NON_DROPDOWN = "NON_DROPDOWN";

  /**
   * The view all log tags and clicks are attached to.
   */
  protected View container;

  public SpinnerAdapter(View container) {
    this.container = container;
  }

  protected void logRedirect(Logger.Module module, String redirectTarget, Model model) {
    Logger logger = CommonDataContext.getInstance().getLogger();
    logger.bindViewTagTo(container, module, ViewLogPackage.Element.SPINNER,
        ViewLogPackage.Action.REDIRECT, redirectTarget, null);
    // A null model only skips the model binding; the click is still logged.
    if (model != null) {
      logger.bindModelTo(container, model);
    }
    logger.logClick(container);
  }

  protected void logAction(Logger.Module module, ViewLogPackage.Action action,
      String redirectTarget, Model model) {
    Logger logger = CommonDataContext.getInstance().getLogger();
    logger.bindViewTagTo(container, module, ViewLogPackage.Element.SPINNER, action, redirectTarget,
        null);
    if (model != null) {
      logger.bindModelTo(container, model);
    }
    logger.logClick(container);
  }

}
