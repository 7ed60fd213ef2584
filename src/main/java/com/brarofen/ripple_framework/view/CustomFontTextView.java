package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.TypefaceManager;

/**
 * A TextView drawn in the app's normal font, taken from the "type_face" service; without that
 * service it keeps the system font.
 */
public class CustomFontTextView extends TextView {

  public CustomFontTextView(Context context) {
    super(context);
    applyFont();
  }

  public CustomFontTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyFont();
  }

  public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyFont();
  }

  private void applyFont() {
    if (isInEditMode() || CommonDataContext.getInstance() == null) {
      return;
    }
    TypefaceManager typefaceManager =
        CommonDataContext.getInstance().getServiceManager("type_face");
    if (typefaceManager != null) {
      setTypeface(typefaceManager.getTypeface(TypefaceManager.FONT.NORMAL));
    }
  }
}
