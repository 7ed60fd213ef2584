/*
 * Fills a single TextView with a short subtitle chosen by content type. Videos get a fixed string.
 * Apps with details get install count text, which may be preceded by a verified badge. Any other
 * type, or an app without details, leaves the text unchanged.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;

public class SingleTinySubTitlePresenter extends BasePresenter {

	@Override
	protected void bind(Model model) {
		if (ContentTypeEnum.ContentType.VIDEO.equals(model.getType())) {
			((TextView) view()).setText(R.string.video);

		} else if (model.getType() == ContentTypeEnum.ContentType.APP && model.getAppDetail() != null) {
			TextView titleView = (TextView) view();
			boolean isSpread = BadgeUtil.getSubBadges(model).contains(BadgeUtil.SubBadgeType.SPREAD);
			SpannableStringBuilder subTitle = new SpannableStringBuilder();

			// Default text, for example "1000" plus the installed suffix; without an
			// installed_count_str it is empty.
			String textStr = TextUtils.isEmpty(model.getAppDetail().installed_count_str) ? "" : model.getAppDetail().installed_count_str + context().getResources().getString(R.string.app_detail_meta_installed_num);

			// A SPREAD sub-badge replaces the install text with the tagline, or with the model
			// subtitle when the tagline is empty. If both are empty, the install text stays.
			if (isSpread) {
				if (!TextUtils.isEmpty(model.getAppDetail().tagline)) {
					textStr = model.getAppDetail().tagline;
				} else if (!TextUtils.isEmpty(model.getSubTitle())) {
					textStr = model.getSubTitle();
				}
			} else if (BadgeUtil.isVerified(model)) {
				// The badge is sized from the view's current text size in pixels, truncated to an
				// int.
				subTitle.append(BadgeUtil.getSubBadgeSpannable((int) titleView.getTextSize(), BadgeUtil.SubBadgeType.VERIFIED));
			}
			subTitle.append(textStr);
			titleView.setText(subTitle);
		}
		
	}

}
