/*
 * Sets a TextView's text to the model's subtitle. When BadgeUtil reports the model as verified,
 * the subtitle is prefixed with a white verified badge image.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;

public class SubTitleWhiteBadgePresenter extends BasePresenter
{

	@Override
	protected void bind(Model model)
	{
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
		if (BadgeUtil.isVerified(model))
        {
            StringBuilder builder = new StringBuilder();
            // The span covers only the first of the two spaces. The badge image replaces that
            // space, and the second space separates the badge from the subtitle.
            builder.append(" ").append(" ");
            Spannable spannable = new SpannableStringBuilder(builder.toString());
            // The badge is sized to the view's text size in pixels.
            spannable.setSpan(BadgeUtil.getDrawableSpan((int)((TextView)view()).getTextSize(), R.drawable.verified_white), 0, 1,
            		Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(spannable);
        }

        if (model.getSubTitle() != null) {
            spannableBuilder.append(model.getSubTitle());
        }

        ((TextView) view()).setText(spannableBuilder);
	}

}
