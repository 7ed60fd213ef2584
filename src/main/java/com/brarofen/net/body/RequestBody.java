/*
 * Contract for an outgoing request body: byte length, media type, encoded bytes, and clearing
 * cached bytes.
 */
package com.brarofen.net.body;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface RequestBody {
  long getContentLength() throws IOException;

  String getContentType();

  ByteBuffer getData() throws IOException;

  void reset();
}
