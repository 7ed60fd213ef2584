/*
 * setData replaces all rows with one inflated row per pair, in list order, putting the pair's
 * first in the name view and its second in the value view.
 */
package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple_framework.util.ViewUtils;

import java.util.List;

/**
 * Rows of a name and its value, such as an app's version and size.
 */
public class PairTextContainer extends LinearLayout {

  public PairTextContainer(Context context) {
    this(context, null);
  }

  public PairTextContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setData(List<Pair<String, String>> pairs) {
    // Clearing first makes each call a full replacement, and an empty list leaves no rows.
    removeAllViews();
    for (Pair<String, String> pair : pairs) {
      View row = ViewUtils.inflate(this, R.layout.av_pair_text_item);
      ((TextView) row.findViewById(R.id.name)).setText(pair.first);
      ((TextView) row.findViewById(R.id.value)).setText(pair.second);
      addView(row);
    }
  }
}
