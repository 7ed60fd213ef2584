/*
 * A state machine over a chunked body. SIZE reads a hex length line, DATA passes that many bytes
 * to the consumer, and DATA_END expects the empty line after them. TRAILER skips lines until an
 * empty one and then moves to DONE. Line states gather bytes one at a time up to a newline, so a
 * line split across buffers continues on the next call, and bytes after DONE are left unread.
 */
package com.brarofen.net.codec;

import com.brarofen.net.HttpException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a chunked body ("size in hex CRLF, data CRLF", ending with a 0 size and the trailer
 * lines), fed across any number of buffers; only the data reaches the consumer.
 */
public class ChunkDecoder implements ContentDecoder {

  private enum State {
    SIZE, DATA, DATA_END, TRAILER, DONE
  }

  private final DataConsumer consumer;
  /**
   * Holds a partial line between calls; the trim later removes the CR before the LF.
   */
  private final StringBuilder line = new StringBuilder();
  private State state = State.SIZE;
  /**
   * Bytes of the current chunk not yet passed on; a chunk may span many buffers.
   */
  private long chunkLeft;
  private long received;

  public ChunkDecoder(DataConsumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public void decode(ByteBuffer buffer) throws HttpException {
    while (buffer.hasRemaining() && state != State.DONE) {
      if (state == State.DATA) {
        // Narrows the limit to the smaller of the chunk's remaining bytes and the buffer's, so the
        // consumer cannot read into the CRLF that follows. The finally restores the limit even
        // when the consumer throws.
        int count = (int) Math.min(chunkLeft, buffer.remaining());
        int limit = buffer.limit();
        int end = buffer.position() + count;
        buffer.limit(end);
        try {
          consumer.onData(buffer);
        } catch (IOException e) {
          throw new HttpException(HttpException.Type.DOWNLOAD_IO_ERROR, e);
        } finally {
          buffer.limit(limit);
        }
        // Sets the position explicitly, since the consumer may not read all it was shown. For
        // example, chunkLeft 10 with 4 bytes in the buffer passes 4 and stays in DATA with 6 left.
        buffer.position(end);
        chunkLeft -= count;
        received += count;
        if (chunkLeft == 0) {
          state = State.DATA_END;
        }
        continue;
      }
      char c = (char) buffer.get();
      if (c != '\n') {
        line.append(c);
        continue;
      }
      String text = line.toString().trim();
      line.setLength(0);
      switch (state) {
        case SIZE:
          int extension = text.indexOf(';');
          try {
            // Drops any extension after ';' before parsing, so "1a;name=v" gives 26. A non-hex
            // size becomes CHUNK_ERROR.
            chunkLeft = Long.parseLong(extension < 0 ? text : text.substring(0, extension).trim(), 16);
          } catch (NumberFormatException e) {
            throw new HttpException(HttpException.Type.CHUNK_ERROR, e);
          }
          if (chunkLeft < 0) {
            throw new HttpException(HttpException.Type.CHUNK_ERROR, "bad chunk size " + text);
          }
          // A 0 size ends the data, and the trailer follows.
          state = chunkLeft == 0 ? State.TRAILER : State.DATA;
          break;
        case DATA_END:
          if (text.length() != 0) {
            throw new HttpException(HttpException.Type.CHUNK_ERROR, "no line end after chunk");
          }
          state = State.SIZE;
          break;
        default:
          // trailer lines end with an empty one
          if (text.length() == 0) {
            state = State.DONE;
          }
          break;
      }
    }
  }

  @Override
  public boolean isComplete() {
    return state == State.DONE;
  }

  @Override
  public long received() {
    return received;
  }
}
