/*
 * Rewrites URLs whose host is one of the listed API hosts so they go to one proxy host instead.
 * The first label of the old host becomes the first path segment. Any other URL is returned
 * unchanged.
 */
package com.brarofen.rpc.http.request;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlModifier {

  private static final String URL_WEB_PROXY = "openapi.appstore.example";
  private static final String[] HOST_LIST = { "api.appstore.example", "ias.appstore.example",
                                                     "apps.appstore.example",
                                                     "games.appstore.example",
                                                     "startpage.appstore.example",
                                                     "comment.appstore.example"};

  /**
   * A string that cannot be parsed as a URI is returned as it was given.
   */
  static String modifyUrlString(String urlString) {
    try {
      return modifyUri(new URI(urlString)).toString();
    } catch (URISyntaxException e) {
      return urlString;
    }
  }

  private static URI modifyUri(URI uri) {
    if (!needToModifyUri(uri)) {
      return uri;
    }

    String host = uri.getHost();
    int firstDot = host.indexOf('.');
    // A host with no dot, or one that starts with a dot, has no subdomain to move, so it is left
    // alone.
    if (firstDot <= 0) {
      return uri;
    }
    // Route through the proxy host, keeping the original subdomain as the first path segment
    String path = "/" + host.substring(0, firstDot) + uri.getRawPath();
    try {
      // The path, query and fragment are kept as encoded, so an encoded '&' or '=' stays data.
      String query = uri.getRawQuery();
      String fragment = uri.getRawFragment();
      // The inner URI carries only scheme, user info, proxy host and port; a port of -1 is left
      // out of its string.
      return new URI(new URI(uri.getScheme(), uri.getUserInfo(), URL_WEB_PROXY,
                     uri.getPort(), null, null, null) + path + (query == null ? "" : "?" + query)
                     + (fragment == null ? "" : "#" + fragment));
    } catch (URISyntaxException ex) {
      return uri;
    }
  }

  private static boolean needToModifyUri(URI uri) {
    // The match is exact and case-sensitive; a relative URI has a null host and never matches.
    String host = uri.getHost();
    for (String hostName : HOST_LIST) {
      if (hostName.equals(host)) {
        return true;
      }
    }
    return false;
  }

}
