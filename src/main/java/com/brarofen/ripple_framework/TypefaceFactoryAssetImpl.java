/*
 * Loads each font from the app's assets at its path, and falls back to the font's default typeface
 * when loading fails.
 */
package com.brarofen.ripple_framework;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceFactoryAssetImpl implements TypefaceFactory {

  @Override
  public Typeface createTypeface(Context context, TypefaceManager.FONT font) {
    Typeface typeface;
    try {
      typeface = Typeface.createFromAsset(context.getAssets(), font.path);
    } catch (RuntimeException e) {
      typeface = font.defaultTypeface;
    }
    return typeface;
  }


}
