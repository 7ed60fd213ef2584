package com.brarofen.p4.webdownload.util;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferIndexFinder;

/**
 * Finds a byte sequence in a buffer.
 */
class ByteSequenceIndexFinder implements ChannelBufferIndexFinder {

  private final byte[] sequence;

  ByteSequenceIndexFinder(byte[] sequence) {
    this.sequence = sequence;
  }

  @Override
  public boolean find(ChannelBuffer buffer, int guessedIndex) {
    if (sequence.length == 0 || guessedIndex + sequence.length > buffer.writerIndex()) {
      return false;
    }
    for (int i = 0; i < sequence.length; i++) {
      if (buffer.getByte(guessedIndex + i) != sequence[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Where the sequence starts among the length readable bytes after offset, counted from offset;
   * -1 when it isn't there whole.
   */
  int findIn(int offset, int length, ChannelBuffer buffer) {
    int from = buffer.readerIndex() + offset;
    int to = Math.min(from + length, buffer.writerIndex()) - sequence.length + 1;
    if (to <= from) {
      return -1;
    }
    int index = buffer.indexOf(from, to, this);
    return index < 0 ? -1 : index - from;
  }
}
