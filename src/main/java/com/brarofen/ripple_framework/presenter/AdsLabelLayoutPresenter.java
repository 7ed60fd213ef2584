/*
 * Shows the ad label only when the model's sub-badges include SPREAD and sets it GONE otherwise; a
 * layout without an R.id.ad_label view is left untouched.
 */
package com.brarofen.ripple_framework.presenter;

import android.view.View;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;

public class AdsLabelLayoutPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (helper().find(R.id.ad_label).isExist()) {
      boolean visible = BadgeUtil.getSubBadges(model).contains(BadgeUtil.SubBadgeType.SPREAD);
      helper().find(R.id.ad_label).visibility(visible ? View.VISIBLE : View.GONE);
    }
  }

}
