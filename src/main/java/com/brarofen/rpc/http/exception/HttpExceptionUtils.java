package com.brarofen.rpc.http.exception;

/**
 * Words for a failed request, for logs and error reports.
 */
public class HttpExceptionUtils {

  private HttpExceptionUtils() {}

  /**
   * "HTTP status" and the code for an {@link HttpException}, else the given message.
   */
  public static String getMessage(Throwable e, String defaultMessage) {
    if (e instanceof HttpException) {
      HttpException httpException = (HttpException) e;
      return "HTTP status " + httpException.getStatusCode()
          + (httpException.getMessage() == null ? "" : ": " + httpException.getMessage());
    }
    return defaultMessage;
  }
}
