package org.littleshoot.proxy;

import org.jboss.netty.handler.codec.http.HttpChunk;

/**
 * Stand-in for the two LittleProxy helpers the app calls.
 */
public class ProxyUtils {

  private ProxyUtils() {
  }

  /**
   * "http://a.com/x?y" gives "a.com:80", "https://b.org:8443/" gives "b.org:8443"; a url with no
   * scheme is read as http.
   */
  public static String parseHostAndPort(String url) {
    String rest = url;
    String defaultPort = "80";
    int scheme = rest.indexOf("://");
    if (scheme >= 0) {
      if (rest.substring(0, scheme).equalsIgnoreCase("https")) {
        defaultPort = "443";
      }
      rest = rest.substring(scheme + 3);
    }
    for (char end : new char[] {'/', '?', '#'}) {
      int index = rest.indexOf(end);
      if (index >= 0) {
        rest = rest.substring(0, index);
      }
    }
    int at = rest.lastIndexOf('@');
    if (at >= 0) {
      rest = rest.substring(at + 1);
    }
    return rest.indexOf(':') < 0 ? rest + ":" + defaultPort : rest;
  }

  public static boolean isLastChunk(Object msg) {
    return msg instanceof HttpChunk && ((HttpChunk) msg).isLast();
  }
}
