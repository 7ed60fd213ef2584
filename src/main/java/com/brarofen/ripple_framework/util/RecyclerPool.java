package com.brarofen.ripple_framework.util;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Keeps objects no longer in use, by type, for the next one who needs an object of that type.
 */
public class RecyclerPool<T> {

  private final SparseArray<LinkedList<T>> recycled = new SparseArray<LinkedList<T>>();

  public void putRecycledObject(int type, T object) {
    if (object == null) {
      return;
    }
    LinkedList<T> objects = recycled.get(type);
    if (objects == null) {
      objects = new LinkedList<T>();
      recycled.put(type, objects);
    }
    objects.add(object);
  }

  /**
   * A kept object of the type, taken out of the pool; null when there is none.
   */
  public T getCachedObject(int type) {
    LinkedList<T> objects = recycled.get(type);
    return objects == null || objects.isEmpty() ? null : objects.removeFirst();
  }
}
