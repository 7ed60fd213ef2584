/*
 * Adjusts a mini card's layout according to whether the model has any descriptive text: its own
 * description, the app tagline or the app description. With none of these, the description view is
 * hidden and the title and action button get the top margins meant for no description. Otherwise
 * the description is shown and the margins meant for a description are used. It also toggles the
 * tag view, which keeps its space when hidden, and the symbol view, which collapses.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.StatefulButton;

public class MiniCardLayoutPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
        int titleRes;
        // Layouts that have jupiter_card_title use it as the title; others fall back to title.
        if (helper().find(R.id.jupiter_card_title).isExist()) {
            titleRes = R.id.jupiter_card_title;
        } else {
            titleRes = R.id.title;
        }
        if (TextUtils.isEmpty(model.getDescription())
                && TextUtils.isEmpty(model.getAppDetail().tagline)
                && TextUtils.isEmpty(model.getAppDetail().description)) {
            // title
            View titleView = helper().find(titleRes).getView();
            // The title's parent must be a RelativeLayout, or this cast throws ClassCastException.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin =
                    titleView.getResources().getDimensionPixelOffset(R.dimen.card_title_margin_top);
            // The params are set back on the view so that the margin change is applied.
            titleView.setLayoutParams(lp);
            // actionButton
            StatefulButton statefulButton =
                    (StatefulButton) helper().find(R.id.action_button).getView();
            // The action_button view must be a StatefulButton inside a RelativeLayout for these
            // casts to succeed.
            RelativeLayout.LayoutParams bottonlp =
                    (RelativeLayout.LayoutParams) statefulButton.getLayoutParams();
            bottonlp.topMargin =
                    statefulButton.getResources().getDimensionPixelOffset(
                            R.dimen.card_button_margin_top);
            statefulButton.setLayoutParams(bottonlp);
            // description
            helper().id(R.id.description).visibility(View.GONE);
        } else {
            // The description is shown if any one of the three text fields is non-empty.
            helper().id(R.id.description).visibility(View.VISIBLE);
            // title
            View titleView = helper().find(titleRes).getView();
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin =
                    titleView.getResources().getDimensionPixelOffset(
                            R.dimen.title_margin_with_description);
            titleView.setLayoutParams(lp);
            // actionButton
            StatefulButton statefulButton =
                    (StatefulButton) helper().find(R.id.action_button).getView();
            RelativeLayout.LayoutParams bottonlp =
                    (RelativeLayout.LayoutParams) statefulButton.getLayoutParams();
            bottonlp.topMargin =
                    statefulButton.getResources().getDimensionPixelOffset(
                            R.dimen.button_margin_with_description);
            statefulButton.setLayoutParams(bottonlp);
        }

        if (CollectionUtils.isEmpty(model.getEntity().tag)) {
            // INVISIBLE keeps the tag's space in the layout, unlike the symbol below, which uses
            // GONE.
            helper().id(R.id.tag).visibility(View.INVISIBLE);
        } else {
            helper().id(R.id.tag).visibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(model.getEntity().symbol)) {
            helper().id(R.id.symbol).visibility(View.GONE);
        } else {
            helper().id(R.id.symbol).visibility(View.VISIBLE);
        }
    }
}
