/*
 * Works out where a url redirects to by sending GETs with automatic redirects turned off and
 * following each 3xx Location itself, using a new client for each call that is shut down on
 * return.
 */
package com.brarofen.p4.webdownload.util;

import com.brarofen.rpc.http.client.PhoenixHttpClient;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;

@SuppressWarnings("deprecation")
public class HttpUtils {

  private static final int MAX_REDIRECTS = 10;

  private HttpUtils() {
  }

  /**
   * The url a request for url ends at: each redirect's Location (relative ones resolved) is
   * followed, all of them when followAll is set, else the first one.
   */
  public static String fetchRedirectUrl(String url, boolean followAll) throws IOException {
    PhoenixHttpClient client = new PhoenixHttpClient();
    try {
      String current = url;
      // Makes at most MAX_REDIRECTS requests; if the last of them still redirects, its target is
      // returned without being requested.
      for (int i = 0; i < (followAll ? MAX_REDIRECTS : 1); i++) {
        HttpGet get = new HttpGet(current);
        get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpResponse response = client.execute(get);
        int code = response.getStatusLine().getStatusCode();
        Header location = response.getFirstHeader("Location");
        if (response.getEntity() != null) {
          // Consumes the body so the connection is released before the next request.
          response.getEntity().consumeContent();
        }
        // Any non-3xx status, or a 3xx with no Location, ends the chain at the current url.
        if (code < 300 || code >= 400 || location == null) {
          break;
        }
        current = URI.create(current).resolve(location.getValue()).toString();
      }
      return current;
    } finally {
      client.getConnectionManager().shutdown();
    }
  }
}
