/*
 * Holds a page URI string and its normalized form in two final fields.
 */
package com.brarofen.logv3.toolkit;

public class LogPageUri {

  public final String uri;
  public final String normalizedUri;

  public LogPageUri(String uri, String normalizedUri) {
    this.uri = uri;
    this.normalizedUri = normalizedUri;
  }
}
