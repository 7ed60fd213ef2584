package com.android.internal.util;

/**
 * Stand-in for Android's hidden com.android.internal.util.Predicate (gone from android-all), which
 * Fresco 0.8.1's memory caches take to choose the entries they remove.
 */
public interface Predicate<T> {
  boolean apply(T t);
}
