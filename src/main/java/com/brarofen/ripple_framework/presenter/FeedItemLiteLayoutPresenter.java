/*
 * Hides the summary and the icon when their model values are empty. The title is centered fully
 * when both are absent, and only horizontally otherwise.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class FeedItemLiteLayoutPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (TextUtils.isEmpty(model.getSummary())) {
      helper().find(R.id.summary).visibility(View.GONE);
    } else {
      helper().find(R.id.summary).visibility(View.VISIBLE);
    }
    if (TextUtils.isEmpty(model.getIcon())) {
      helper().find(R.id.icon).visibility(View.GONE);
    } else {
      helper().find(R.id.icon).visibility(View.VISIBLE);
    }
    // For example, an empty icon with a non-empty summary keeps the summary visible and the title
    // at CENTER_HORIZONTAL.
    if (TextUtils.isEmpty(model.getIcon()) && TextUtils.isEmpty(model.getSummary())) {
      // The cast requires the title to sit in a LinearLayout; setting the params back makes the
      // gravity change take effect.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)helper().find(R.id.title).getView().getLayoutParams();
      layoutParams.gravity = Gravity.CENTER;
      helper().find(R.id.title).getView().setLayoutParams(layoutParams);
    } else {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)helper().find(R.id.title).getView().getLayoutParams();
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      helper().find(R.id.title).getView().setLayoutParams(layoutParams);
    }
  }

}
