/*
 * Records timing for each request: each new track appends a TrackInfo, and each later milestone
 * stores the milliseconds since the previous milestone. The durations are therefore consecutive
 * segments, not totals measured from the start.
 */
package com.brarofen.net;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class DownloadTracker {
  private List<TrackInfo> infos;
  private TrackInfo currentInfo;
  private long lastUptime;

  public DownloadTracker() {
    infos = new ArrayList<TrackInfo>();
  }

  public void startNewTrack(String url) {
    this.currentInfo = new TrackInfo();
    infos.add(currentInfo);
    lastUptime = SystemClock.uptimeMillis();
    this.currentInfo.url = url;
  }

  /**
   * Must follow startNewTrack, because before that currentInfo is null.
   */
  public void resolvedIp(String ip) {
    this.currentInfo.ip = ip;
    this.currentInfo.ipResolveDuration = computeDuration();
  }

  public void connected() {
    this.currentInfo.connectDuration = computeDuration();
  }

  public void headerReceived() {
    this.currentInfo.headerReceiveDuration = computeDuration();
  }

  public void bodyReceived() {
    this.currentInfo.bodyReceiveDuration = computeDuration();
  }

  public List<TrackInfo> getInfos() {
    return infos;
  }

  /**
   * E.g. a start at 1000 and a resolve at 1250 give 250, and the mark moves to 1250.
   */
  private long computeDuration() {
    long uptime = SystemClock.uptimeMillis();
    long costms = uptime - lastUptime;
    lastUptime = uptime;
    return costms;
  }
}
