/*
 * Sizes a small card by whether it has a subtitle. The subtitle is the model's own, or else meta
 * text built from the app details. Without one, the title takes the full height, sub_title is
 * hidden and the card gets the mini height; with one, both show at the taller height. It also
 * shows the symbol view only when the entity has a symbol, and paints a white background when the
 * model is divided, transparent otherwise.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.ModelUtil;

public class SmallCardLayoutPresenter extends BasePresenter {
	@Override
	protected void bind(Model model) {
		// These root params are edited in place by the branches below and set back on the view at
		// the end, so the new height takes effect.
		ViewGroup.LayoutParams layoutParams = view().getLayoutParams();
		TextView titleView = helper().find(R.id.title).getTextView();
		CharSequence subTitle = model.getSubTitle();
		if (TextUtils.isEmpty(subTitle)) {
			subTitle = ModelUtil.getAppMetaString(view().getContext(), model.getAppDetail());
		}
		if (TextUtils.isEmpty(subTitle)) {
			if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
				// With no subtitle to share the space, the title is stretched to match its
				// parent's height.
				linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				// Setting the params back on the title is needed for the changed height to be laid
				// out.
				titleView.setLayoutParams(linearLayoutParams);
			}
			helper().find(R.id.sub_title).visibility(View.GONE);
			// Both card heights come from dimension resources through the shared application
			// context, not from this view's context.
			layoutParams.height = CommonDataContext.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.jupiter_card_mini_height);
		} else {
			if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
				// With a subtitle, the title only takes the height of its own text.
				linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				titleView.setLayoutParams(linearLayoutParams);
			}
			helper().find(R.id.sub_title).visibility(View.VISIBLE);
			layoutParams.height = CommonDataContext.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.jupiter_card_mini_height_with_sub);
		}
		if (TextUtils.isEmpty(model.getEntity().symbol)) {
			helper().find(R.id.symbol).visibility(View.GONE);
		} else {
			helper().find(R.id.symbol).visibility(View.VISIBLE);
		}
		if (model.isDivided()) {
			view().setBackgroundColor(view().getResources().getColor(R.color.white_no_transparency));
		} else {
			view().setBackgroundColor(view().getResources().getColor(R.color.transparent));
		}
		// This reapplies the root params edited above. Without it, the changed height would not be
		// laid out.
		view().setLayoutParams(layoutParams);
	}

}
