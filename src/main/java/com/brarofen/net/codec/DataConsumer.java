/*
 * Sink for each chunk of decoded body bytes; may fail with IOException.
 */
package com.brarofen.net.codec;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataConsumer {
  void onData(ByteBuffer data) throws IOException;
}
