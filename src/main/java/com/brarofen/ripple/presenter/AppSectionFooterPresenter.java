/*
 * Writes the model's action text into the title view, so the model must have a non-null action.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class AppSectionFooterPresenter extends BasePresenter {

  @Override
  protected void bind(Model data) {
    helper().id(R.id.title).text(data.getAction().text);
  }

}
