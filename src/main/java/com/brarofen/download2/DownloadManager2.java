package com.brarofen.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.download.log.DownloadStatisticLogReporter;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.net.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs download tasks on the NIO client and tells the listener, on the thread that made it, of
 * each task's state changes and, every tick while tasks run, of their progress. The listener gets
 * copies of the tasks' infos.
 */
public class DownloadManager2 implements AsyncHttpClient.Listener {

  private final AsyncHttpClient client;
  private final String udid;
  private final IDownloadListener listener;
  private final List<DownloadTask2> tasks = new LinkedList<DownloadTask2>();
  private final Handler handler = new Handler(Looper.myLooper());
  private boolean ticking;

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (tasks.isEmpty()) {
        ticking = false;
        return;
      }
      List<DownloadInfo2> infos = new ArrayList<DownloadInfo2>();
      for (DownloadTask2 task : new ArrayList<DownloadTask2>(tasks)) {
        task.schedule();
        infos.add(task.getDownloadInfo().clone());
        // a web video page's task ends on the page's answer, with no request of the client
        finishIfCompleted(task);
      }
      listener.onTaskProgress(infos);
      handler.postDelayed(this, SpeedHelper.TICK_INTERVAL);
    }
  };

  public DownloadManager2(Context context, String udid, IDownloadListener listener) {
    this.client = new AsyncHttpClient(context, this);
    this.udid = udid;
    this.listener = listener;
  }

  /**
   * Starts a task for the param, by its resource type (a web video page's segments, else its
   * file); a task already running for its URL is stopped first.
   */
  public void start(DownloadRequestParam param, DownloadConstants.ResourceType type) {
    stop(param.url);
    DownloadTask2 task = type == DownloadConstants.ResourceType.VIDEO_PLAY_EXP
        ? new PlayExpDownloadTask2(param, udid, client) : new FileDownloadTask2(param, udid, client);
    tasks.add(task);
    task.start();
    listener.onTaskStateChange(task.getDownloadInfo().clone());
    if (!ticking) {
      ticking = true;
      handler.postDelayed(tick, SpeedHelper.TICK_INTERVAL);
    }
  }

  /**
   * Stops the task of the URL; the caller, who asked for it, is not told.
   */
  public void stop(String url) {
    Iterator<DownloadTask2> iterator = tasks.iterator();
    while (iterator.hasNext()) {
      DownloadTask2 task = iterator.next();
      if (task.getUrl().equals(url)) {
        iterator.remove();
        task.stop();
      }
    }
  }

  /**
   * Stops the param's task, not telling the caller, and deletes its file and what was received
   * of it.
   */
  public void delete(DownloadRequestParam param) {
    Iterator<DownloadTask2> iterator = tasks.iterator();
    while (iterator.hasNext()) {
      DownloadTask2 task = iterator.next();
      if (task.getUrl().equals(param.url)) {
        iterator.remove();
        client.cancel(task.getRequestId());
      }
    }
    client.deleteCache(param.filepath);
    client.deleteFile(param.filepath);
  }

  @Override
  public void onDataAvailable(long id) {
    DownloadTask2 task = findTask(id);
    if (task != null) {
      task.onRequestBegin();
    }
  }

  @Override
  public void onProgress(long id) {
    DownloadTask2 task = findTask(id);
    if (task != null) {
      task.onRequestProgress();
    }
  }

  @Override
  public void onError(long id) {
    DownloadTask2 task = findTask(id);
    if (task != null) {
      task.onRequestError();
      finishIfCompleted(task);
    }
  }

  @Override
  public void onComplete(long id) {
    DownloadTask2 task = findTask(id);
    if (task != null) {
      task.onRequestComplete();
      finishIfCompleted(task);
    }
  }

  private void finishIfCompleted(DownloadTask2 task) {
    if (task.getDownloadInfo().isCompleted() && tasks.remove(task)) {
      report(task);
      listener.onTaskStateChange(task.getDownloadInfo().clone());
    }
  }

  /**
   * The finished task's statistics go to the log.
   */
  private static void report(DownloadTask2 task) {
    DownloadInfo2 info = task.getDownloadInfo();
    DownloadStatisticLogReporter reporter = new DownloadStatisticLogReporter();
    reporter.put(DownloadStatisticLogReporter.EventKeys.ORIGIN_URL, info.param.url);
    reporter.put(DownloadStatisticLogReporter.EventKeys.COMPLETED_STATUS, info.state);
    reporter.put(DownloadStatisticLogReporter.EventKeys.DOWNLOAD_DURATION, task.getDuration());
    reporter.put(DownloadStatisticLogReporter.EventKeys.DOWNLOADED_BYTES, task.getDownloadBytes());
    reporter.put(DownloadStatisticLogReporter.EventKeys.FINAL_FILE_SIZE, info.received);
    if (info.exception != null) {
      reporter.put(DownloadStatisticLogReporter.EventKeys.EXCEPTION_MESSAGE,
          info.exception.getMessage());
    }
    reporter.report();
  }

  private DownloadTask2 findTask(long requestId) {
    for (DownloadTask2 task : tasks) {
      if (task.getRequestId() == requestId) {
        return task;
      }
    }
    return null;
  }
}
