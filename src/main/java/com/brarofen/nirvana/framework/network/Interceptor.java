/*
 * Callback that ApiRequest runs on each parsed result before caching.
 */
package com.brarofen.nirvana.framework.network;

public interface Interceptor<T> {
  void intercept(T result);
}
