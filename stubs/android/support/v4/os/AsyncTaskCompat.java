package android.support.v4.os;

import android.os.AsyncTask;

/**
 * Stand-in for the support library's AsyncTaskCompat (gone from support 27 on): runs the task on
 * AsyncTask's thread pool, so it doesn't wait for the tasks queued on the serial executor.
 */
public final class AsyncTaskCompat {

  public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
      AsyncTask<Params, Progress, Result> task, Params... params) {
    return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }

  private AsyncTaskCompat() {
  }
}
