/*
 * Passes each non-empty buffer straight to the consumer and adds its size to a running total. The
 * body carries no length of its own, so completion is signalled only when an empty buffer is
 * decoded.
 */
package com.brarofen.net.codec;

import com.brarofen.net.HttpException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IdentityDecoder implements ContentDecoder {
  private DataConsumer consumer;
  private boolean complete;
  private long receivedSize;

  public IdentityDecoder(DataConsumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public void decode(ByteBuffer buffer) throws HttpException {
    try {
      // An empty buffer marks the end of the body.
      if (!buffer.hasRemaining()) {
        complete = true;
      } else {
        // Counted before onData, which consumes the buffer.
        receivedSize += buffer.remaining();
        consumer.onData(buffer);
      }
    } catch (IOException e) {
      // Consumer I/O failures are rewrapped as download errors for the caller.
      throw new HttpException(HttpException.Type.DOWNLOAD_IO_ERROR, e);
    }
  }

  @Override
  public boolean isComplete() {
    return complete;
  }

  @Override
  public long received() {
    return receivedSize;
  }
}
