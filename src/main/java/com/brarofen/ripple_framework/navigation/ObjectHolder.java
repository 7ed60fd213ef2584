/*
 * Keeps objects in memory under integer indices so that a Bundle only has to carry an int:
 * putIntoBundle stores an object and writes its index under a key ("object" by default), and
 * takeFromBundle reads that index back and removes the object. Indices come from a counter that
 * only grows, so each put gets a fresh one.
 */
package com.brarofen.ripple_framework.navigation;

import android.os.Bundle;
import android.util.SparseArray;

public class ObjectHolder {
  private static final String EXTRA_OBJECT = "object";

  private final SparseArray<Object> objects = new SparseArray<Object>();
  private int index;

  public int put(Object o) {
    int i = index;
    objects.append(index, o);
    index++;
    return i;
  }

  public void save(int index, Object o) {
    // getIndex returns -1 when the key is absent from the Bundle, so that case stores nothing.
    if (index >= 0) {
      objects.append(index, o);
    }
  }

  public void save(Bundle bundle, Object o) {
    save(EXTRA_OBJECT, bundle, o);
  }

  public void save(String key, Bundle bundle, Object o) {
    save(getIndex(key, bundle), o);
  }

  public int putIntoBundle(Object o, Bundle bundle) {
    return putIntoBundle(o, EXTRA_OBJECT, bundle);
  }

  public int putIntoBundle(Object o, String key, Bundle bundle) {
    int index = put(o);
    bundle.putInt(key, index);
    return index;
  }

  public int getIndex(Bundle bundle) {
    return getIndex(EXTRA_OBJECT, bundle);
  }

  public int getIndex(String key, Bundle bundle) {
    return bundle.getInt(key, -1);
  }

  /**
   * Removes as it returns, so a second take of the same index, or a take of -1, gives null.
   */
  public Object take(int index) {
    Object object = objects.get(index);
    objects.remove(index);
    return object;
  }

  public Object takeFromBundle(Bundle bundle) {
    return takeFromBundle(EXTRA_OBJECT, bundle);
  }

  public Object takeFromBundle(String key, Bundle bundle) {
    return take(bundle.getInt(key, -1));
  }
}
