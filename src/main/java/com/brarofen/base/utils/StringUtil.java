package com.brarofen.base.utils;

import java.util.Collection;

public class StringUtil {

  /** The items' strings with the separator between them: ["a", "b"] and "|" give "a|b". */
  public static String join(Collection<?> items, String separator) {
    StringBuilder builder = new StringBuilder();
    if (items == null) {
      return "";
    }
    boolean first = true;
    for (Object item : items) {
      if (!first) {
        builder.append(separator);
      }
      builder.append(item);
      first = false;
    }
    return builder.toString();
  }
}
