/*
 * Styles a section header card from its model. When a logger is set, the card root is first marked
 * as a parent card for it. The more button and the tappable card background are used only when the
 * entity's action has a non-empty intent or url. The title and subtitle are grey on a plain card
 * and white when a first cover with a url is shown. Last, when the title sits in a LinearLayout,
 * its bottom padding and the subtitle's visibility are set from whether the entity has a subtitle.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class SectionLayoutPresenter extends BasePresenter {
	/**
	 * When false, bind treats the action_more view as absent, so its visibility and background are
	 * never set. The no-argument constructor keeps it true.
	 */
	private boolean adjustActionButton = true;

	public SectionLayoutPresenter() {
	}

	public SectionLayoutPresenter(boolean adjustActionButton) {
		this.adjustActionButton = adjustActionButton;
	}

	@Override
	protected void bind(Model model) {
		if (CommonDataContext.getInstance().getLogger() != null)
			CommonDataContext.getInstance().getLogger().setAsParentCard(view());

		TextView titleView = (TextView) helper().find(R.id.title).getView();
		TextView subTitleView = (TextView) helper().find(R.id.sub_title).getView();
		View actionButton = helper().find(R.id.action_more).getView();
		if (!adjustActionButton) {
			actionButton = null;
		}
		if (actionButton != null) {
			// The action counts as actionable only if it exists and its intent or its url is
			// non-empty. An action with both empty hides the button, just as a missing action
			// does.
			if (model.getEntity().action != null && (!TextUtils.isEmpty(model.getEntity().action.intent) || !TextUtils.isEmpty(model.getEntity().action.url)))
				actionButton.setVisibility(View.VISIBLE);
			else
				actionButton.setVisibility(View.GONE);
		}
		// If the layout has no view with id model, the background goes on the presenter's root
		// view instead.
		View backgroundView = helper().find(R.id.model).getView();
		if (backgroundView == null) {
			backgroundView = view();
		}
		if (model.getEntity().action != null && (!TextUtils.isEmpty(model.getEntity().action.intent) || !TextUtils.isEmpty(model.getEntity().action.url))) {
			backgroundView.setBackgroundResource(R.drawable.jupiter_card_bg);
		} else {
			backgroundView.setBackgroundResource(R.color.white_no_transparency);
		}
		// Only the first cover is checked. A null or empty list, or an empty url on the first
		// entry, hides the cover and uses grey text on the plain background.
		if (model.getCovers() == null || model.getCovers().isEmpty() || TextUtils.isEmpty(model.getCovers().get(0).url)) {
			helper().find(R.id.cover).visibility(View.GONE);
			titleView.setTextColor(view().getResources().getColor(R.color.grey_20));
			subTitleView.setTextColor(view().getResources().getColor(R.color.grey_60));
			if (actionButton != null)
				actionButton.setBackgroundResource(R.drawable.ic_section_more);
		} else {
			helper().find(R.id.cover).visibility(View.VISIBLE);
			titleView.setTextColor(view().getResources().getColor(R.color.white_no_transparency));
			subTitleView.setTextColor(view().getResources().getColor(R.color.white_no_transparency));
			if (actionButton != null)
				actionButton.setBackgroundResource(R.drawable.ic_section_more);
		}

		// Padding and subtitle visibility change only for a title inside a LinearLayout. Under any
		// other parent, the subtitle keeps its current visibility.
		if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			if (TextUtils.isEmpty(model.getEntity().sub_title)) {
				if (model.getTemplate() == TemplateTypeEnum.TemplateType.GROUP) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
					// For GROUP templates, the title's top margin is reused as its bottom padding,
					// so a 12px top margin gives 12px bottom padding. Left, top and right padding
					// are kept.
					titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), layoutParams.topMargin);
				} else {
					titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), view().getResources().getDimensionPixelOffset(R.dimen.section_card_title_margin_bottom_no_subtitle));
				}
				subTitleView.setVisibility(View.GONE);
			} else {
				titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), view().getResources().getDimensionPixelOffset(R.dimen.section_card_title_margin_bottom));
				subTitleView.setVisibility(View.VISIBLE);
			}
		}

	}

}
