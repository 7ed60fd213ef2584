/*
 * Binds a text-only card: the title is always shown, the snippet only when non-empty, and the
 * action bar is repositioned to match.
 */
package com.brarofen.ripple_framework.ripple.presenter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 活跃精选模板, Grande文本卡片.
 */
public class FeedTextGrandePresenter extends BasePresenter {

  protected void bind(Model model) {
    helper().id(R.id.title).text(model.getTitle()).visible();

    if (!TextUtils.isEmpty(model.getSnippet())) {
      helper().id(R.id.snippet).text(model.getSnippet()).visible();

      // With a snippet the action bar is pinned to the bottom-right corner; the cast requires the
      // action bar's parent to be a FrameLayout.
      View actionbar = helper().id(R.id.action_bar).getView();
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionbar.getLayoutParams();
      params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      actionbar.setLayoutParams(params);
    } else {
      helper().id(R.id.snippet).gone();

      View actionbar = helper().id(R.id.action_bar).getView();
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionbar.getLayoutParams();
      // Without a snippet the action bar is centred vertically at the right edge instead.
      params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
      actionbar.setLayoutParams(params);
    }
  }
}
