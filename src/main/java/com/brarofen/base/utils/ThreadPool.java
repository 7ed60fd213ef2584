/*
 * One shared pool runs background work: execute hands each task to NORMAL_PRIOR_EXECUTOR. Its
 * threads are named "normal-prior-1", "normal-prior-2" and so on, and are daemons.
 */
package com.brarofen.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Background threads shared by the app's modules. */
public class ThreadPool {
  private static final int POOL_SIZE = 4;

  /** Runs tasks on background threads of normal priority. */
  public static final ExecutorService NORMAL_PRIOR_EXECUTOR = newExecutor("normal-prior");

  public static void execute(Runnable runnable) {
    NORMAL_PRIOR_EXECUTOR.execute(runnable);
  }

  private static ExecutorService newExecutor(final String name) {
    // Core and maximum are both 4 and the queue is unbounded. A fifth pending task therefore waits
    // in the queue instead of adding a thread.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
          private final AtomicInteger count = new AtomicInteger();

          @Override
          public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
          }
        });
    // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}
