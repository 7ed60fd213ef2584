/*
 * Passes each HttpClient call straight to the wrapped client, unchanged. That covers the two
 * getters and the eight execute overloads. Results and exceptions come back as the wrapped client
 * gives them. The class holds no state but that client. Since it is not final, a subclass can
 * override single calls and leave the rest forwarding.
 */
package com.brarofen.base.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * An HttpClient that hands every call to the client it wraps.
 */
@SuppressWarnings("deprecation")
public class HttpClientWrapper implements HttpClient {
  /**
   * Set once and never checked for null. A null client fails only at its first call, with a
   * NullPointerException.
   */
  private final HttpClient client;

  public HttpClientWrapper(HttpClient client) {
    this.client = client;
  }

  /**
   * The same as the constructor.
   */
  public static HttpClientWrapper newInstance(HttpClient client) {
    return new HttpClientWrapper(client);
  }

  @Override
  public HttpParams getParams() {
    // Returns the wrapped client's own params, so changes made through it affect that client.
    return client.getParams();
  }

  @Override
  public ClientConnectionManager getConnectionManager() {
    // The connection manager is shared with the wrapped client. Shutting it down here shuts down
    // that client's connections too.
    return client.getConnectionManager();
  }

  @Override
  public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
    return client.execute(request);
  }

  @Override
  public HttpResponse execute(HttpUriRequest request, HttpContext context)
      throws IOException, ClientProtocolException {
    return client.execute(request, context);
  }

  @Override
  public HttpResponse execute(HttpHost target, HttpRequest request)
      throws IOException, ClientProtocolException {
    return client.execute(target, request);
  }

  @Override
  public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
      throws IOException, ClientProtocolException {
    return client.execute(target, request, context);
  }

  @Override
  public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
      throws IOException, ClientProtocolException {
    // The wrapped client runs the handler, and its result of type T is passed back as is.
    return client.execute(request, responseHandler);
  }

  @Override
  public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
      HttpContext context) throws IOException, ClientProtocolException {
    return client.execute(request, responseHandler, context);
  }

  @Override
  public <T> T execute(HttpHost target, HttpRequest request,
      ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
    return client.execute(target, request, responseHandler);
  }

  @Override
  public <T> T execute(HttpHost target, HttpRequest request,
      ResponseHandler<? extends T> responseHandler, HttpContext context)
      throws IOException, ClientProtocolException {
    return client.execute(target, request, responseHandler, context);
  }
}
