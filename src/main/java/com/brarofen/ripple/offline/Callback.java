/*
 * A single-method interface that receives one result of type T.
 */
package com.brarofen.ripple.offline;

public interface Callback<T> {
  void onResult(T result);
}
