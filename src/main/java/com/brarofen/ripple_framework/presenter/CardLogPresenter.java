/*
 * Tags the card view for logging as a UI CARD REDIRECT, using the model title as the event value
 * (null when there is no model), and attaches the model to the view.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.model.Model;

public class CardLogPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    CommonDataContext
        .getInstance()
        .getLogger()
        .bindViewTagTo(view(), Logger.Module.UI, ViewLogPackage.Element.CARD,
            ViewLogPackage.Action.REDIRECT, model != null ? model.getTitle() : null, null)
            .bindModelTo(view(), model);
  }
}
