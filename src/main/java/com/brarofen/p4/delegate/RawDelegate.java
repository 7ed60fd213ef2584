/*
 * Adapts a caller-supplied Apache HTTP request to the ApiDelegate contract, exposing it as the
 * request to run and passing the response back unmodified.
 */
package com.brarofen.p4.delegate;

import com.brarofen.rpc.http.delegate.ApiDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class RawDelegate implements ApiDelegate<HttpResponse, Exception> {

  private HttpRequestBase httpRequestBase;
  
  public void setHttpRequest(HttpRequestBase request) {
    httpRequestBase = request;
  }
  
  /**
   * Returns null until setHttpRequest has been called.
   */
  public HttpUriRequest getHttpRequest() {
    return httpRequestBase;
  }

  public HttpResponse processResponse(HttpResponse response)  {
    return response;
  }
  
}
