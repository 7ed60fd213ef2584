/*
 * Turns a string into a request body in a chosen charset, which defaults to UTF-8. The bytes are
 * encoded once into a ByteBuffer and cached. Both the length and the data come from that cached
 * buffer until reset drops it.
 */
package com.brarofen.net.body;

import java.io.IOException;
import java.nio.ByteBuffer;

public class StringBody implements RequestBody {
  private String contentType = "text/plain";
  private final String body;
  private final String charset;
  private ByteBuffer bodyBuffer;

  public StringBody(String body, String charset) {
    this.body = body;
    this.charset = charset;
  }

  public StringBody(String body) {
    this(body, "UTF-8");
  }

  @Override
  public long getContentLength() throws IOException {
    buildData();
    // The buffer has been flipped, so its limit is the encoded byte count: "héllo" in UTF-8 gives
    // 6.
    return bodyBuffer.limit();
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public ByteBuffer getData() throws IOException {
    buildData();
    // The same buffer is returned on every call, so a reader that moves its position also moves it
    // for later callers until reset.
    return bodyBuffer;
  }

  @Override
  public void reset() {
    bodyBuffer = null;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  private void buildData() throws IOException {
    if (bodyBuffer == null) {
      // An unknown charset name raises UnsupportedEncodingException, which is an IOException.
      byte[] bodyBytes = body.getBytes(charset);
      bodyBuffer = ByteBuffer.allocate(bodyBytes.length);
      bodyBuffer.put(bodyBytes);
      bodyBuffer.flip();
    }
  }
}
