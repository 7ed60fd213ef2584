/*
 * Fills the title and description views from the model.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class AppSectionTitlePresenter extends BasePresenter {
  @Override
  protected void bind(Model data) {
    helper().id(R.id.title).text(data.getTitle());
    helper().id(R.id.description).text(data.getDescription());
  }
}
