/*
 * Overrides only the pooled byte buffer factory of Fresco's pool factory, built with the default
 * pool config, so encoded bytes end up in plain byte arrays. Output streams write into a growing
 * ByteArrayOutputStream, toByteBuffer copies its contents into a HeapByteBuffer, and that buffer
 * serves reads until it is closed.
 */
package com.brarofen.ripple_framework.facebook;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fresco's pools with encoded images held in Java-heap byte arrays instead of the native memory
 * chunks, whose library exists only on Android devices. Bitmaps and byte-array pools are Fresco's own.
 */
public class HeapPoolFactory extends PoolFactory {

  /**
   * Created on first request; the getter is synchronized so concurrent callers get the same
   * instance.
   */
  private HeapByteBufferFactory byteBufferFactory;

  public HeapPoolFactory() {
    super(PoolConfig.newBuilder().build());
  }

  @Override
  public synchronized PooledByteBufferFactory getPooledByteBufferFactory() {
    if (byteBufferFactory == null) {
      byteBufferFactory = new HeapByteBufferFactory();
    }
    return byteBufferFactory;
  }

  private class HeapByteBufferFactory implements PooledByteBufferFactory {
    @Override
    public PooledByteBuffer newByteBuffer(int size) {
      return new HeapByteBuffer(new byte[size], size);
    }

    @Override
    public PooledByteBuffer newByteBuffer(InputStream inputStream) throws IOException {
      HeapOutputStream out = new HeapOutputStream(0);
      // Copies with the pool factory's byte streams until the input ends, then snapshots what was
      // written.
      getPooledByteStreams().copy(inputStream, out);
      return out.toByteBuffer();
    }

    @Override
    public PooledByteBuffer newByteBuffer(byte[] bytes) {
      // Cloned so later changes to the caller's array do not show through the buffer.
      return new HeapByteBuffer(bytes.clone(), bytes.length);
    }

    @Override
    public PooledByteBuffer newByteBuffer(InputStream inputStream, int initialCapacity)
        throws IOException {
      HeapOutputStream out = new HeapOutputStream(initialCapacity);
      getPooledByteStreams().copy(inputStream, out);
      return out.toByteBuffer();
    }

    @Override
    public PooledByteBufferOutputStream newOutputStream() {
      return new HeapOutputStream(0);
    }

    @Override
    public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
      return new HeapOutputStream(initialCapacity);
    }
  }

  private static class HeapOutputStream extends PooledByteBufferOutputStream {
    private final ByteArrayOutputStream bytes;

    HeapOutputStream(int initialCapacity) {
      // A floor of 32 bytes: a requested capacity of 0 still starts at 32, and the array grows as
      // bytes are written.
      bytes = new ByteArrayOutputStream(Math.max(initialCapacity, 32));
    }

    @Override
    public void write(int b) {
      bytes.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
      bytes.write(b, off, len);
    }

    @Override
    public PooledByteBuffer toByteBuffer() {
      // Copies the bytes written so far; later writes to the stream do not reach this buffer.
      return new HeapByteBuffer(bytes.toByteArray(), bytes.size());
    }

    @Override
    public int size() {
      return bytes.size();
    }
  }

  private static class HeapByteBuffer implements PooledByteBuffer {
    /**
     * Null once closed, which is the closed state every reading method checks.
     */
    private byte[] data;
    private final int size;

    HeapByteBuffer(byte[] data, int size) {
      this.data = data;
      this.size = size;
    }

    @Override
    public synchronized int size() {
      ensureValid();
      return size;
    }

    @Override
    public synchronized byte read(int offset) {
      ensureValid();
      if (offset < 0 || offset >= size) {
        throw new ArrayIndexOutOfBoundsException(offset);
      }
      return data[offset];
    }

    @Override
    public synchronized void read(int offset, byte[] buffer, int bufferOffset, int length) {
      ensureValid();
      // Checks the end of the range: with size 10, offset 8 and length 4 the end is 12, so it
      // throws with index 12.
      if (offset < 0 || offset + length > size) {
        throw new ArrayIndexOutOfBoundsException(offset + length);
      }
      System.arraycopy(data, offset, buffer, bufferOffset, length);
    }

    @Override
    public long getNativePtr() {
      // A heap array has no native memory to point at.
      throw new UnsupportedOperationException("heap buffer");
    }

    @Override
    public synchronized void close() {
      // Drops the array for garbage collection; closing again changes nothing.
      data = null;
    }

    @Override
    public synchronized boolean isClosed() {
      return data == null;
    }

    private void ensureValid() {
      if (data == null) {
        throw new PooledByteBuffer.ClosedException();
      }
    }
  }
}
