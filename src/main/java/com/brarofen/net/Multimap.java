package com.brarofen.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Names with one or more values, as in a header value of "name=value" parts.
 */
class Multimap extends HashMap<String, List<String>> {

  /**
   * Parses "text/html; charset=utf-8" into its parts: names are lower-cased, quotes around a value
   * dropped, and a part with no '=' has a null value. Null input gives null.
   */
  static Multimap parseSemicolonDelimited(String header) {
    if (header == null) {
      return null;
    }
    Multimap map = new Multimap();
    for (String part : header.split(";")) {
      int equals = part.indexOf('=');
      String name = (equals < 0 ? part : part.substring(0, equals)).trim().toLowerCase();
      String value = equals < 0 ? null : part.substring(equals + 1).trim();
      if (value != null && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
        value = value.substring(1, value.length() - 1);
      }
      if (name.length() > 0) {
        List<String> values = get(map, name);
        values.add(value);
      }
    }
    return map;
  }

  private static List<String> get(Multimap map, String name) {
    List<String> values = map.get(name);
    if (values == null) {
      values = new ArrayList<String>();
      map.put(name, values);
    }
    return values;
  }

  /**
   * The first value of the name, or null.
   */
  String getString(String name) {
    List<String> values = get(name.toLowerCase());
    return values == null || values.isEmpty() ? null : values.get(0);
  }
}
