package com.brarofen.net;

/**
 * A failed exchange of the NIO client; {@link #getType()} is the ordinal of its {@link Type}.
 */
public class HttpException extends Exception {

  public enum Type {
    INVALID_URL,
    RESOLVE_IP_FAILED,
    CONNECTION_TIMEOUT,
    TRANSPORT_TIMEOUT,
    SOCKET_IO_ERROR,
    HTTPS_ERROR,
    REQUEST_BODY_ERROR,
    NOT_HTTP,
    UNSUPPORT_TRANSFER_ENCODING,
    CHUNK_ERROR,
    BAD_RESPONSE,
    DOWNLOAD_IO_ERROR
  }

  private final Type type;

  public HttpException(Type type, String message) {
    super(message);
    this.type = type;
  }

  public HttpException(Type type, Throwable cause) {
    super(cause);
    this.type = type;
  }

  public int getType() {
    return type.ordinal();
  }
}
