package com.brarofen.rpc.http.client;

import com.brarofen.rpc.http.delegate.ApiDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Runs API delegates: sends the delegate's request and hands it the answer. Whatever fails comes
 * out as an {@link ExecutionException} whose cause tells why.
 */
public class DataApi {

  private final HttpClient httpClient = new PhoenixHttpClient();

  public <T, E extends Exception> T execute(ApiDelegate<T, E> delegate)
      throws ExecutionException {
    HttpResponse response;
    try {
      response = httpClient.execute(delegate.getHttpRequest());
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
    try {
      return delegate.processResponse(response);
    } catch (Exception e) {
      if (e instanceof ExecutionException) {
        throw (ExecutionException) e;
      }
      throw new ExecutionException(e);
    }
  }
}
