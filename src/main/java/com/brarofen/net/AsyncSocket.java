/*
 * Non-blocking socket contract: callers connect, write buffers and close, while connection, write
 * completion, incoming data, disconnect and errors come back through a Listener.
 */
package com.brarofen.net;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface AsyncSocket {

  /**
   * 65536 bytes, that is 64 KiB.
   */
  public final static int DEFAULT_BUFFER_SIZE = 1024 * 64;

  public interface Listener {
    public void onConnected();

    public void onError(HttpException exception);

    public void onDisconnect();

    public void onWriteComplete();

    public void onReadData(ByteBuffer buffer);
  }

  public void connect(InetSocketAddress address);

  public void write(ByteBuffer data);

  public void close();

  public boolean isConnected();
}
