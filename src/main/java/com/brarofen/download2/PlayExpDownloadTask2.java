/*
 * Downloads a video in two steps: the web download manager first resolves the page URL into
 * segment URLs with file paths, then the HTTP client fetches the segments one after another.
 * Request callbacks act on whatever requestId currently holds, and onRequestComplete starts the
 * next segment until none remain. Byte counts, progress and speed come from per-segment counters
 * that are reset for each segment.
 */
package com.brarofen.download2;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.util.Pair;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.net.AsyncHttpClient;
import com.brarofen.net.AsyncHttpRequest;
import com.brarofen.net.AsyncHttpResponse;
import com.brarofen.p4.webdownload.download.bridge.IVideoWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.VideoBaseWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.VideoWebDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PlayExpDownloadTask2 extends DownloadTask2 {

  private enum DownloadStep {
    GET_URLS, DOWNLOAD
  }
  private static final String TAG = PlayExpDownloadTask2.class.getSimpleName();
  /**
   * Decides what stop must cancel: the URL lookup or the running segment request.
   */
  private DownloadStep step = DownloadStep.GET_URLS;
  private long lastSecondReceivedBytes;
  private long currentSegmentReceivedBytes;
  private long completedBytes;
  private long currentSegmentSize;
  private int currentSegment;
  private final List<Pair<String, String>> segmentInfo = new ArrayList<Pair<String, String>>();   // <url, filepath>
  
  PlayExpDownloadTask2(DownloadRequestParam param, String udid, AsyncHttpClient client) {
    super(param, udid, client);
  }

  void onRequestBegin() {
    AsyncHttpResponse response = client.findResponse(requestId);
    // A non-positive size makes onRequestProgress skip the within-segment share of progress.
    currentSegmentSize = response.getTotalSize();
  }
  
  void onRequestProgress() {
    AsyncHttpResponse response = client.findResponse(requestId);
    // Adds only the difference from the previous reading, so repeated progress callbacks are not
    // counted twice.
    lastSecondReceivedBytes += response.getReceived() - currentSegmentReceivedBytes;
    currentSegmentReceivedBytes = response.getReceived();
    info.received = completedBytes + currentSegmentReceivedBytes;
    // Each segment weighs equally: with 4 segments, currentSegment 1 and 50 of 200 bytes, this is
    // 100/4 = 25 plus 50*100/200/4 = 6 by integer division, so 31.
    if (currentSegmentSize > 0) {
      info.progress = (currentSegment * 100 / segmentInfo.size()) + 
          (int)(currentSegmentReceivedBytes * 100 / currentSegmentSize / segmentInfo.size());
    } else {
      info.progress = currentSegment * 100 / segmentInfo.size();
    }    
  }
  
  void onRequestComplete() {
    ++ currentSegment;
    // Folds the finished segment's bytes into the total before the next segment resets its
    // counter.
    completedBytes += currentSegmentReceivedBytes;
    if (currentSegment < segmentInfo.size()) {
      downloadSegmentUrl(currentSegment);
    } else {
      info.state = DownloadInfo2.State.SUCCEED;
      Log.d(TAG, "onRequestComplete requestid= %d", requestId);
    }
  }

  void onRequestError() {
    AsyncHttpResponse response = client.findResponse(requestId);
    info.exception = response.getException();
    info.state = DownloadInfo2.State.FAILED;
    // Deletes the file at the request's filepath once a segment fails.
    client.deleteFile(info.param.filepath);
    Log.d(TAG, "onRequestError requestid = %d, errormsg = %s",
        requestId, info.exception.getMessage());
  }
  
  @Override
  void start() {
    VideoBaseWebDownloadManager.getInstance(GlobalConfig.getAppContext()).startDownloadAsync(
        info.param.url, false, new IVideoWebDownloadManager.VideoDownloadCallback() {

      @Override
      public void onDownloadFinished(IVideoWebDownloadManager.VideoSrcResponse response) {
        // Ignores a late result once the task has ended, for example after stop set CANCELED.
        if (info.isCompleted()) {
          return;
        }
        
        switch(response.statusCode) {
        case OK:
          for(VideoWebDownloadInfo.Video video : response.videoInfo.videos) {
            segmentInfo.add(new Pair<String, String>(video.url, video.downloadPath));
          }
          step = DownloadStep.DOWNLOAD;
          downloadSegmentUrl(currentSegment);
          break;
        case CANCELLED:
          info.state = DownloadInfo2.State.CANCELED;
          break;
        case PAGE_LOAD_TIMEOUT:
        case SRC_FOUND_TIMEOUT:
        case SRC_NOT_FOUND:
        case PAGE_DOWNLOAD_ERROR:
          // Lookup failures are wrapped in an Exception carrying the last message and status code.
          info.exception = new Exception(response.recentMessage + " statusCode=" + response.statusCode);
          info.state = DownloadInfo2.State.FAILED;
          break;
        }
      }
    });
    info.state = DownloadInfo2.State.RUNNING;
    startTimeStamp = SystemClock.uptimeMillis();
  }

  @Override
  void stop() {
    // During the lookup only the manager's job is cancelled; later, the current request is stopped
    // and its cache entry and output file deleted.
    switch (step) {
    case GET_URLS:
      VideoBaseWebDownloadManager.getInstance(GlobalConfig.getAppContext()).cancelDownload(
          info.param.url);
      break;
    case DOWNLOAD:
      client.stop(requestId);
      client.deleteCache(segmentInfo.get(currentSegment).second);
      client.deleteFile(info.param.filepath);
      break;
    }
    info.state = DownloadInfo2.State.CANCELED;
    Log.d(TAG, "task stoped url = %s, requestid = %d", info.param.url, requestId);
  }

  void schedule() {
    // Hands SpeedHelper the bytes counted since the previous call, then starts a fresh count.
    info.speedBytesPerSecond = speedHelper.update(lastSecondReceivedBytes);
    lastSecondReceivedBytes = 0;
  }
  
  private void downloadSegmentUrl(int segment) {
    // Clears the per-segment counters so progress deltas and the size from onRequestBegin start
    // fresh.
    currentSegmentReceivedBytes = 0;
    currentSegmentSize = 0;
    AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(segmentInfo.get(segment).first),
        AsyncHttpRequest.Method.GET);
    request.setCookie(info.param.cookies);
    request.setReferer(info.param.refer);
    // The new requestId redirects every later callback lookup and stop to this segment's request.
    requestId = client.add(request, new File(segmentInfo.get(segment).second));
    Log.d(TAG, "task started segemnt_url = %s, file_path = %s, requestid = %d",
        info.param.url, segmentInfo.get(segment).second, requestId);
  }
}
