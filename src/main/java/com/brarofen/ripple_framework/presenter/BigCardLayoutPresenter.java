package com.brarofen.ripple_framework.presenter;

import android.view.View;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class BigCardLayoutPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    // INVISIBLE rather than GONE keeps the tag's space so the card layout does not shift; it is
    // made visible again when the entity has tags.
    if (CollectionUtils.isEmpty(model.getEntity().tag)) {
      helper().id(R.id.tag).visibility(View.INVISIBLE);
    } else {
      helper().id(R.id.tag).visibility(View.VISIBLE);
    }
  }

}
