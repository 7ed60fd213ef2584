package com.brarofen.download2;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brarofen.download.log.DownloadLog;
import com.brarofen.download.utils.CrcCalculator;
import com.brarofen.net.AsyncHttpClient;
import com.brarofen.net.AsyncHttpRequest;
import com.brarofen.net.AsyncHttpResponse;

import java.io.File;

/**
 * Downloads the URL into the file with one request; a stopped task leaves its cache file, so the
 * next task for the same URL and file goes on from there.
 */
class FileDownloadTask2 extends DownloadTask2 {

  private static final String TAG = FileDownloadTask2.class.getSimpleName();

  /**
   * Bytes received since the last schedule call.
   */
  private long lastSecondReceivedBytes;

  FileDownloadTask2(DownloadRequestParam param, String udid, AsyncHttpClient client) {
    super(param, udid, client);
  }

  @Override
  void start() {
    AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(info.param.url),
        AsyncHttpRequest.Method.GET);
    if (info.param.cookies != null) {
      request.setCookie(info.param.cookies);
    }
    if (info.param.refer != null) {
      request.setReferer(info.param.refer);
    }
    requestId = client.add(request, new File(info.param.filepath));
    info.state = DownloadInfo2.State.RUNNING;
    startTimeStamp = SystemClock.uptimeMillis();
    DownloadLog.log(DownloadLog.LogLevel.D, TAG, "task started url = %s, requestid = %d",
        info.param.url, requestId);
  }

  @Override
  void stop() {
    client.stop(requestId);
    info.state = DownloadInfo2.State.CANCELED;
  }

  @Override
  void onRequestBegin() {
    AsyncHttpResponse response = client.findResponse(requestId);
    // A resumed request begins at the bytes already in the cache file.
    lastDownloadPos = response.getReceived();
    info.received = lastDownloadPos;
    info.totalSize = response.getTotalSize();
    updateProgress();
  }

  @Override
  void onRequestProgress() {
    AsyncHttpResponse response = client.findResponse(requestId);
    lastSecondReceivedBytes += response.getReceived() - info.received;
    info.received = response.getReceived();
    updateProgress();
  }

  /**
   * A file whose digest is not the one given fails the download.
   */
  @Override
  void onRequestComplete() {
    if (!TextUtils.isEmpty(info.param.messageDigest)) {
      try {
        CrcCalculator.verify(info.param.filepath, info.param.messageDigest);
      } catch (CrcCalculator.CrcVerifiedException e) {
        info.exception = e;
        info.state = DownloadInfo2.State.FAILED;
        return;
      }
    }
    info.progress = 100;
    info.state = DownloadInfo2.State.SUCCEED;
  }

  @Override
  void onRequestError() {
    AsyncHttpResponse response = client.findResponse(requestId);
    info.exception = response.getException();
    info.state = DownloadInfo2.State.FAILED;
  }

  @Override
  void schedule() {
    info.speedBytesPerSecond = speedHelper.update(lastSecondReceivedBytes);
    lastSecondReceivedBytes = 0;
  }

  private void updateProgress() {
    if (info.totalSize > 0) {
      info.progress = (int) (info.received * 100 / info.totalSize);
    }
  }
}
