/*
 * Delivers body bytes until a known content length is reached. It starts from a given received
 * count, so a transfer can continue from an earlier offset. Completion means received equals
 * contentLength exactly.
 */
package com.brarofen.net.codec;

import com.brarofen.net.HttpException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LengthDelimitedDecoder implements ContentDecoder {
  private DataConsumer consumer;
  private long received;
  private long contentLength;

  public LengthDelimitedDecoder(DataConsumer consumer,
      long received, long contentLength) {
    this.consumer = consumer;
    this.received = received;
    this.contentLength = contentLength;
  }

  @Override
  public void decode(ByteBuffer buffer) throws HttpException {
    int remaining = buffer.remaining();
    // Example: contentLength 100, received 90 and 25 bytes remaining give toRead 10. The limit is
    // cut to position+10, which hides the 15 extra bytes from the consumer.
    int toRead = (int) Math.min(contentLength - received, remaining);
    // Hand on only the bytes that still belong to this body.
    if (remaining > toRead) {
      buffer.limit(buffer.position() + toRead);
    }

    try {
      consumer.onData(buffer);
    } catch (IOException e) {
      throw new HttpException(HttpException.Type.DOWNLOAD_IO_ERROR, e);
    }

    // Counted after the consumer returns, so a failed onData leaves received unchanged.
    received += toRead;
  }

  @Override
  public boolean isComplete() {
    return received == contentLength;
  }

  @Override
  public long received() {
    return received;
  }
}
