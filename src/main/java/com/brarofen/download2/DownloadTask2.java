/*
 * Base for one download job. It owns the DownloadInfo2 it reports through, the HTTP client and the
 * id of its current request, and declares the start/stop, request-callback and periodic schedule
 * hooks a subclass fills in. Elapsed time is measured from startTimeStamp, which a subclass sets
 * when it starts.
 */
package com.brarofen.download2;

import android.os.SystemClock;

import com.brarofen.net.AsyncHttpClient;
import com.brarofen.net.TrackInfo;

import java.util.List;

abstract class DownloadTask2 {

  protected final DownloadInfo2 info;  

  protected final AsyncHttpClient client;
  protected final String udid;

  protected long requestId = -1;
  protected long lastDownloadPos;
  protected long startTimeStamp;
  protected final SpeedHelper speedHelper = new SpeedHelper();
  
  DownloadTask2(DownloadRequestParam param, String udid, AsyncHttpClient client) {
    this.udid = udid;
    this.client = client;
    this.info = new DownloadInfo2(param);
  }

  abstract void start();
  abstract void stop();
  abstract void onRequestBegin();
  abstract void onRequestProgress();
  abstract void onRequestComplete();
  abstract void onRequestError();
  abstract void schedule();
  
  long getDuration() {
    return SystemClock.uptimeMillis() - startTimeStamp;
  }
  
  long getDownloadBytes() {
    // With a known total of 1000 and lastDownloadPos 200 this gives 800; with totalSize -1 it
    // falls back to the bytes received.
    return (info.totalSize == -1) ? info.received : info.totalSize - lastDownloadPos;
  }

  List<TrackInfo> getTrackInfos() {
    return client.findResponse(requestId).getTrackInfos();
  }
  
  DownloadInfo2 getDownloadInfo() {
    return info;
  }
  
  long getRequestId() {
    return requestId;
  }

  String getUrl(){
    return info.param.url;
  }
}
