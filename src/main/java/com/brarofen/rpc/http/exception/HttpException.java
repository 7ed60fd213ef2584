package com.brarofen.rpc.http.exception;

/**
 * A request whose answer was not a success, or could not be read; the status code is that of the
 * answer.
 */
public class HttpException extends Exception {

  private final int statusCode;

  public HttpException(int statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }

  public HttpException(int statusCode, Throwable cause) {
    super(cause);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
