/*
 * Common contract for body decoders: feed buffers, count delivered bytes, report completion.
 */
package com.brarofen.net.codec;

import com.brarofen.net.HttpException;

import java.nio.ByteBuffer;

public interface ContentDecoder {
  boolean isComplete();

  long received();

  void decode(ByteBuffer buf) throws HttpException;
}
