package com.brarofen.download.utils;

/**
 * HTTP helpers of the downloads.
 */
public class HttpUtils {

  private HttpUtils() {}

  /**
   * The http.agent of the runtime, which names the platform.
   */
  public static String getUserAgent() {
    String agent = System.getProperty("http.agent");
    return agent == null ? "Dalvik/2.1.0" : agent;
  }
}
