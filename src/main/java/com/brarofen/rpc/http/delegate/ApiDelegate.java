/*
 * Pairs building an HTTP request with turning its response into a typed result, failing with the
 * delegate's own exception type.
 */
package com.brarofen.rpc.http.delegate;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * ApiDelegate
 * <p/>
 * 生成HTTP Request以及处理HTTP Response，处理失败时抛出异常
 */
public interface ApiDelegate<T, E extends Exception> {
  public T processResponse(HttpResponse response) throws E;
  public HttpUriRequest getHttpRequest();
}
