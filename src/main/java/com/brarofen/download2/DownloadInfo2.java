/*
 * Holds the live status of one download: its request parameters, lifecycle state, percent
 * progress, byte counts, speed and failure cause. isCompleted treats CANCELED, SUCCEED and FAILED
 * as final, and clone builds a new holder from param.clone() with every status field copied.
 */
package com.brarofen.download2;

public final class DownloadInfo2 {

  public final DownloadRequestParam param;

  public static enum State {
    PENDING, RUNNING, CANCELED, SUCCEED, FAILED
  }

  public State state = State.PENDING;
  public int progress;  // [0, 100]
  public long totalSize; // bytes
  public long received; // bytes
  public long speedBytesPerSecond; // bytes/second
  public Exception exception;
  
  public DownloadInfo2(DownloadRequestParam param) {
    this.param = param;
    // -1 marks the total as not yet known, and DownloadTask2.getDownloadBytes checks for it.
    totalSize = -1;
  }
    
  public boolean isCompleted() {
      return state == State.CANCELED || state == State.SUCCEED || state == State.FAILED;
  }
  public boolean isPending() {
      return state == State.PENDING;
  }


  public DownloadInfo2 clone() {
    DownloadInfo2 destBasic = new DownloadInfo2(param.clone());
    destBasic.state = state;
    destBasic.progress = progress;
    destBasic.totalSize = totalSize;
    destBasic.received = received;
    destBasic.speedBytesPerSecond = speedBytesPerSecond;
    destBasic.exception = exception;
    return destBasic;
  }  
}
