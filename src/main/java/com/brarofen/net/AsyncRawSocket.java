/*
 * Wraps a non-blocking SocketChannel registered on the shared selector, with this object as the
 * key's attachment, and turns readiness into listener callbacks. connect asks for connect
 * readiness, and finishConnect then switches to read interest and reports onConnected. write
 * stores a buffer and adds write interest, and doWrite drains that buffer and drops back to read
 * interest. doRead passes each nonempty read to the listener and treats end of stream as a
 * disconnect.
 */
package com.brarofen.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * A non-blocking TCP socket on the selector of {@link NioService}; every call and callback runs on
 * its thread. Writes go out when the channel is writable and end in onWriteComplete.
 */
class AsyncRawSocket implements AsyncSocket {

  final Listener listener;
  /**
   * doRead neither flips nor clears this buffer, so the listener gets it with its position just
   * past the bytes read.
   */
  private final ByteBuffer readBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
  private SocketChannel channel;
  private SelectionKey key;
  /**
   * Only one pending write is kept; a later write replaces a buffer that is not yet drained.
   */
  private ByteBuffer writeBuffer;

  AsyncRawSocket(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void connect(InetSocketAddress address) {
    try {
      channel = SocketChannel.open();
      channel.configureBlocking(false);
      // Registers for connect readiness, with this socket attached to the key; finishConnect
      // completes the connection once the selector reports it.
      key = channel.register(NioService.getService().selector(), SelectionKey.OP_CONNECT, this);
      channel.connect(address);
    } catch (IOException e) {
      // An open or register failure reaches the listener as SOCKET_IO_ERROR. channel and key may
      // then stay null, and close and write check for that.
      listener.onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, e));
    }
  }

  @Override
  public void write(ByteBuffer data) {
    writeBuffer = data;
    // Before the key exists, or after it is cancelled, the buffer is only stored and no write
    // interest is set.
    if (key != null && key.isValid()) {
      key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
    }
  }

  @Override
  public void close() {
    if (key != null) {
      // Cancels the key before closing the channel. The null checks let close run before connect,
      // or more than once.
      key.cancel();
    }
    if (channel != null) {
      try {
        channel.close();
      } catch (IOException e) {
        // closing anyway
      }
    }
  }

  @Override
  public boolean isConnected() {
    return channel != null && channel.isConnected();
  }

  void finishConnect() {
    try {
      // finishConnect returns false while the connection is still pending, which leaves connect
      // interest set for the next ready event.
      if (channel.finishConnect()) {
        key.interestOps(SelectionKey.OP_READ);
        listener.onConnected();
      }
    } catch (IOException e) {
      listener.onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, e));
    }
  }

  void doRead() {
    int count;
    try {
      count = channel.read(readBuffer);
    } catch (IOException e) {
      listener.onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, e));
      return;
    }
    // A count of -1 means end of stream, so the socket closes and the listener hears onDisconnect.
    // A read of 0 bytes reports nothing.
    if (count < 0) {
      close();
      listener.onDisconnect();
    } else if (count > 0) {
      listener.onReadData(readBuffer);
    }
  }

  void doWrite() {
    try {
      if (writeBuffer != null) {
        channel.write(writeBuffer);
      }
    } catch (IOException e) {
      listener.onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, e));
      return;
    }
    // A null buffer also counts as done, so write interest is cleared and onWriteComplete fires. A
    // partly written buffer keeps write interest, and the next ready event goes on with the rest.
    if (writeBuffer == null || !writeBuffer.hasRemaining()) {
      if (key.isValid()) {
        key.interestOps(SelectionKey.OP_READ);
      }
      listener.onWriteComplete();
    }
  }
}
