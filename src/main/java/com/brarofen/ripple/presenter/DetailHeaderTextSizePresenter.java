/*
 * Sets the text size of a detail header's title, author and summary from the user's saved font
 * size. The preference string is turned into a FontFragment.FONTSIZE constant, and that constant's
 * pixel sizes are applied to the three views on every bind.
 */
package com.brarofen.ripple.presenter;

import android.util.TypedValue;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.FontFragment;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class DetailHeaderTextSizePresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    FontFragment.FONTSIZE fontsize = FontFragment.FONTSIZE
        .valueOf(RippleApplication.getInstance().getCommonPref().getFontSize());
    if (fontsize != null) {
      // Sizes are applied in raw pixels (COMPLEX_UNIT_PX), so the FONTSIZE values are pixel
      // counts, not sp.
      helper().id(R.id.title).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize.titleSize);

      helper().id(R.id.author).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize.authorSize);

      helper().id(R.id.summary).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize.summarySize);
    }
  }
}
