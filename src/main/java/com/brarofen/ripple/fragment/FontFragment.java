/*
 * Shows three radio choices for the article text size and checks the one matching the size stored
 * in CommonPref. Each newly checked choice writes its enum name back to CommonPref. The FONTSIZE
 * enum turns every choice's sp sizes into pixels once, when the enum is first used, so callers
 * read ready pixel values for the system display.
 */
package com.brarofen.ripple.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.fragment.BaseFragment;

/**
 * Choosing the text size of the articles.
 */
public class FontFragment extends BaseFragment {

  /**
   * The text sizes of an article's parts, in pixels, for each choice.
   */
  public enum FONTSIZE {
    SMALL(18, 12, 14, 15), MIDDLE(20, 13, 15, 17), LARGE(22, 14, 17, 19);

    public final float titleSize;
    public final float authorSize;
    public final float summarySize;
    public final float contentSize;

    /**
     * The sp values become pixels here, when the enum is first initialized, so the final fields
     * keep the display metrics of that moment. For example, MIDDLE's title of 20 sp on a display
     * whose scaled density is 2.0 becomes 40 px.
     */
    FONTSIZE(int titleSp, int authorSp, int summarySp, int contentSp) {
      titleSize = spToPx(titleSp);
      authorSize = spToPx(authorSp);
      summarySize = spToPx(summarySp);
      contentSize = spToPx(contentSp);
    }

    private static float spToPx(int sp) {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
          Resources.getSystem().getDisplayMetrics());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_fragment_font, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.font_size);
    final CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    RadioGroup choices = (RadioGroup) view.findViewById(R.id.font_size);
    // The stored string must be one of SMALL, MIDDLE or LARGE, since valueOf throws for any other
    // name. MIDDLE is checked through the default branch.
    switch (FONTSIZE.valueOf(commonPref.getFontSize())) {
      case SMALL:
        choices.check(R.id.font_small);
        break;
      case LARGE:
        choices.check(R.id.font_large);
        break;
      default:
        choices.check(R.id.font_middle);
        break;
    }
    // The listener is attached only after the initial check, so showing the stored size does not
    // write it back.
    choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the small and large buttons maps to MIDDLE.
        FONTSIZE size = checkedId == R.id.font_small ? FONTSIZE.SMALL
            : checkedId == R.id.font_large ? FONTSIZE.LARGE : FONTSIZE.MIDDLE;
        commonPref.setFontSize(size.name());
      }
    });
  }

  @Override
  protected boolean initializePageUri(View view) {
    // Log events from this view are attributed to the font settings page uri.
    CommonDataContext.getInstance().getLogger().bindToPage(view, "ripple://settings/font");
    return true;
  }
}
