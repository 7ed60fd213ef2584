/*
 * Strategy that produces the Typeface for one TypefaceManager font.
 */
package com.brarofen.ripple_framework;

import android.content.Context;
import android.graphics.Typeface;

public interface TypefaceFactory {

  Typeface createTypeface(Context context, TypefaceManager.FONT font);
}
