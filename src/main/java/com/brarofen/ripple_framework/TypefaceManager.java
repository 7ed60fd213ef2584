package com.brarofen.ripple_framework;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the app's fonts, each made once by the factory and then kept.
 */
public class TypefaceManager {

  /**
   * A font: its file in the assets, and the typeface used when that file can't be read.
   */
  public enum FONT {
    NORMAL("fonts/normal.ttf", Typeface.DEFAULT);

    public final String path;
    public final Typeface defaultTypeface;

    FONT(String path, Typeface defaultTypeface) {
      this.path = path;
      this.defaultTypeface = defaultTypeface;
    }
  }

  private final Context context;
  private final TypefaceFactory factory;
  private final Map<FONT, Typeface> typefaces = new EnumMap<FONT, Typeface>(FONT.class);

  public TypefaceManager(Context context, TypefaceFactory factory) {
    this.context = context;
    this.factory = factory;
  }

  public synchronized Typeface getTypeface(FONT font) {
    Typeface typeface = typefaces.get(font);
    if (typeface == null) {
      typeface = factory.createTypeface(context, font);
      typefaces.put(font, typeface);
    }
    return typeface;
  }
}
