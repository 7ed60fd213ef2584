package com.brarofen.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  /** A new list holding the items of the collection; an empty list for null. */
  public static <T> List<T> copyFrom(Collection<? extends T> collection) {
    return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
  }

  /** The list itself, or an empty list for null. */
  public static <T> List<T> notNull(List<T> list) {
    return list == null ? Collections.<T>emptyList() : list;
  }
}
