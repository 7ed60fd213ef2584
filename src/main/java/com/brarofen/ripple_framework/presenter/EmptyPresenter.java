/*
 * Binds nothing, leaving the view exactly as laid out.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.ripple_framework.model.Model;

public class EmptyPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    //nothing
  }

}
