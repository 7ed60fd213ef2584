/*
 * Sets the article text view's size from the user's saved font size preference.
 */
package com.brarofen.ripple.presenter;

import android.util.TypedValue;
import android.widget.TextView;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.FontFragment;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 文章内容字号配置
 *
 */
public class ArticleTextSizePresenter extends BasePresenter {

  @Override
  protected void bind(Model data) {
    // The stored preference is read as the name of a FONTSIZE constant.
    FontFragment.FONTSIZE fontSize =
        FontFragment.FONTSIZE.valueOf(RippleApplication.getInstance().getCommonPref().getFontSize());
    if (fontSize != null) {
      TextView textView = (TextView) view();
      // contentSize is applied as raw pixels (COMPLEX_UNIT_PX), not scaled sp. The view must be a
      // TextView.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.contentSize);
    }
  }

}
