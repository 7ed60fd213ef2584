/*
 * Fills the title and snippet views from the model, and hides each one on its own when its text is
 * null or empty.
 */
package com.brarofen.ripple_framework.presenter.feed4;

import android.text.TextUtils;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * Presenter displaying the title and snippet of a model.
 */

public class FeedTextVentiPresenter extends BasePresenter {
  @Override
  protected void bind(Model model) {
    // Both branches set visibility explicitly, so the result does not depend on the view's earlier
    // state, and either field can show without the other.
    if (!TextUtils.isEmpty(model.getTitle())) {
      helper().id(R.id.title).text((model.getTitle())).visible();
    } else {
      helper().id(R.id.title).gone();
    }

    if (!TextUtils.isEmpty(model.getSnippet())) {
      helper().id(R.id.snippet).text((model.getSnippet())).visible();
    } else {
      helper().id(R.id.snippet).gone();
    }
  }
}
