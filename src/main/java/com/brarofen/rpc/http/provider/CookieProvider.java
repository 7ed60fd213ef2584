package com.brarofen.rpc.http.provider;

/**
 * Gives the Cookie header value the app's requests carry (the signed-in account's).
 */
public interface CookieProvider {
  String getCookie();
}
