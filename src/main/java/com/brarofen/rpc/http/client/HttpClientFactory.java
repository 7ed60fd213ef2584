package com.brarofen.rpc.http.client;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Apache HttpClients with the given timeouts; they use the system's proxy settings, trust store
 * and a pool of connections.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

  private HttpClientFactory() {}

  public static HttpClient newInstance(int socketTimeoutMs, int connectionTimeoutMs) {
    SystemDefaultHttpClient client = new SystemDefaultHttpClient();
    HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeoutMs);
    HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeoutMs);
    return client;
  }
}
