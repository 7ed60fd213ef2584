/*
 * Shows an empty-state tip with optional title and subtitle, centred vertically in its parent. The
 * view is hidden at once; a posted task later sets the root's minimum height to the parent's
 * height and shows it.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;
import android.view.View;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class EmptyTipViewPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    // The task runs after the current layout pass, when the parent's height is known; invisible()
    // below runs first, so the tip appears only once it is sized.
    view().post(new Runnable() {
      @Override
      public void run() {
        View parentView = (View) view().getParent();
        // set height to make icon always on middle
        helper().id(R.id.root).minHeight(parentView.getHeight(), false);
        helper().visible();
      }
    });
    helper().invisible();
    // Empty title or subtitle leaves whatever text the view already holds.
    if (!TextUtils.isEmpty(model.getTitle())) {
      helper().id(R.id.title).text(model.getTitle());
    }
    if (!TextUtils.isEmpty(model.getSubTitle())) {
      helper().id(R.id.sub_title).text(model.getSubTitle());
    }
  }
}
