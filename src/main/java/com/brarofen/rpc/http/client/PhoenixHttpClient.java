package com.brarofen.rpc.http.client;

import com.brarofen.base.http.HttpClientWrapper;

/**
 * The app's HttpClient: one of {@link HttpClientFactory} with the default timeouts.
 */
public class PhoenixHttpClient extends HttpClientWrapper {

  private static final int SOCKET_TIMEOUT_MS = 30 * 1000;
  private static final int CONNECTION_TIMEOUT_MS = 20 * 1000;

  public PhoenixHttpClient() {
    super(HttpClientFactory.newInstance(SOCKET_TIMEOUT_MS, CONNECTION_TIMEOUT_MS));
  }
}
