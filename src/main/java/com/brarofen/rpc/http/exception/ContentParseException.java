package com.brarofen.rpc.http.exception;

/**
 * A body that could not be turned into the result.
 */
public class ContentParseException extends Exception {

  public ContentParseException(String message) {
    super(message);
  }

  public ContentParseException(Throwable cause) {
    super(cause);
  }
}
