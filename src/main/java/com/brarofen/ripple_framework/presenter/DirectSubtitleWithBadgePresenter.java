/*
 * Shows the subtitle with a VERIFIED badge span in front for verified models. The badge is sized
 * from the view's text size, truncated to an int. A null subtitle leaves only the badge, or
 * nothing at all.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;

public class DirectSubtitleWithBadgePresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    String text = model.getSubTitle();
    TextView subTitleView = (TextView) view();

    SpannableStringBuilder sb = new SpannableStringBuilder();
    if (BadgeUtil.isVerified(model)) {
      sb.append(BadgeUtil.getSubBadgeSpannable((int) subTitleView.getTextSize(), BadgeUtil.SubBadgeType.VERIFIED));
    }
    if (text != null) {
      sb.append(text);
    }

    subTitleView.setText(sb);
  }
}
