package com.brarofen.base.utils;

import com.google.gson.Gson;

public class JsonSerializer {
  private static final Gson GSON = new Gson();

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }
}
