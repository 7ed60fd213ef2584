/*
 * Builds a new Apache HttpClient on each call. A scheme registry maps http to port 80 with plain
 * sockets and https to port 443 through EasySSLSocketFactory, which is given a null KeyStore. Both
 * timeouts go into params that the thread-safe connection manager and the client share, so every
 * connection from the pool uses them. Routing then asks the JVM's default ProxySelector for each
 * request's proxy.
 */
package com.brarofen.rpc.http.client;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Apache HttpClients with the given timeouts, a pool of connections shared by threads, https by
 * {@link EasySSLSocketFactory} over the system's trust store, and the system's proxy settings.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

  private HttpClientFactory() {}

  public static HttpClient newInstance(int socketTimeoutMs, int connectionTimeoutMs) {
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    try {
      registry.register(new Scheme("https", new EasySSLSocketFactory((KeyStore) null), 443));
    } catch (GeneralSecurityException e) {
      // Turns the checked setup failure into an unchecked one, so newInstance declares no
      // exception.
      throw new IllegalStateException(e);
    }
    HttpParams params = new BasicHttpParams();
    // The socket timeout limits waits for data, and the connection timeout limits the connect
    // itself.
    HttpConnectionParams.setSoTimeout(params, socketTimeoutMs);
    HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMs);
    DefaultHttpClient client =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    client.setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));
    return client;
  }
}
