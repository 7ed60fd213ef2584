/*
 * Owns one Selector and one thread that alternates between running posted tasks and dispatching
 * ready keys to their attached sockets, so socket I/O and posted work share that thread.
 * Interrupting the thread ends the loop; queued tasks are then drained and the selector is closed.
 */
package com.brarofen.net;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.LinkedList;
import java.util.Set;

/**
 * 负责单例Selector和Selector的初始化
 */
class NioService {
  private static NioService service;

  /**
   * Synchronized so that concurrent first calls create only one service and one thread.
   */
  public static synchronized NioService getService() {
    if (service == null) {
      service = new NioService();
    }
    return service;
  }

  private Selector selector;
  private LinkedList<Runnable> taskQueue;
  private Thread thread;

  private NioService() {
    try {
      selector = SelectorProvider.provider().openSelector();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    taskQueue = new LinkedList<Runnable>();
    thread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (!thread.isInterrupted()) {
          runLoop();
        }

        runAllTask();
        try {
          selector.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    });
    // MAX_PRIORITY / 2 is 5, the normal thread priority.
    thread.setPriority(Thread.MAX_PRIORITY / 2);
    thread.start();
  }

  public void post(Runnable task) {
    synchronized (this) {
      taskQueue.add(task);
    }
    // Wakeup is called outside the lock; it makes a blocked or upcoming select return at once, so
    // the task is not delayed.
    selector.wakeup();
  }

  public Selector selector() {
    return selector;
  }

  private void runLoop() {
    runAllTask();

    try {
      selector.select();
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    }

    Set<SelectionKey> readyKeys = selector.selectedKeys();
    for (SelectionKey key : readyKeys) {
      // Every registered key must have an AsyncRawSocket attached, or this cast fails.
      AsyncRawSocket socket = (AsyncRawSocket) key.attachment();
      try {
        // Only one readiness kind is handled per key on each pass; e.g. a key that is both
        // readable and writable gets its read now and its write on a later select.
        if (key.isReadable()) {
          socket.doRead();
        } else if (key.isWritable()) {
          socket.doWrite();
        } else if (key.isConnectable()) {
          socket.finishConnect();
        } else {
          throw new RuntimeException("Unknown key state.");
        }
      } catch (CancelledKeyException e) {
        socket.listener.onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, e));
      }
    }
    readyKeys.clear();
  }

  private void runAllTask() {
    while (true) {
      Runnable task;
      synchronized (this) {
        if (taskQueue.isEmpty()) {
          return;
        }
        task = taskQueue.poll();
      }
      task.run();
    }
  }
}
