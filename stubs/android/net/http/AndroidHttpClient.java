/*
 * Builds one pooled, thread-safe Apache DefaultHttpClient whose routes follow the JVM's default
 * ProxySelector, and hands every HttpClient call straight to it.
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.ProxySelector;

/**
 * Stand-in for Android's AndroidHttpClient, which android-all no longer holds: newInstance(userAgent)
 * as the app calls it, handing every call on to an Apache DefaultHttpClient (a pool of connections,
 * the system's trust store) that takes the JVM proxy settings, with that user agent.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {

  private final HttpClient delegate;

  private AndroidHttpClient(HttpClient delegate) {
    this.delegate = delegate;
  }

  public static AndroidHttpClient newInstance(String userAgent) {
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    // Only the user agent is set, so there are no timeouts and redirects stay on. Android's
    // AndroidHttpClient, by contrast, sets 60-second connection and socket timeouts and turns
    // redirects off.
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setUserAgent(params, userAgent);
    DefaultHttpClient client =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    client.setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));
    return new AndroidHttpClient(client);
  }

  @Override
  public HttpParams getParams() {
    return delegate.getParams();
  }

  @Override
  public ClientConnectionManager getConnectionManager() {
    return delegate.getConnectionManager();
  }

  @Override
  public HttpResponse execute(HttpUriRequest request) throws IOException {
    return delegate.execute(request);
  }

  @Override
  public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
    return delegate.execute(request, context);
  }

  @Override
  public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
    return delegate.execute(target, request);
  }

  @Override
  public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
      throws IOException {
    return delegate.execute(target, request, context);
  }

  @Override
  public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
      throws IOException {
    return delegate.execute(request, handler);
  }

  @Override
  public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler,
      HttpContext context) throws IOException {
    return delegate.execute(request, handler, context);
  }

  @Override
  public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler)
      throws IOException {
    return delegate.execute(target, request, handler);
  }

  @Override
  public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
      HttpContext context) throws IOException {
    return delegate.execute(target, request, handler, context);
  }
}
