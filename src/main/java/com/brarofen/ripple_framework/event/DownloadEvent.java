package com.brarofen.ripple_framework.event;

import com.brarofen.ripple_framework.download.DownloadInfo;

/**
 * Posted on the event bus by the download manager: the stored downloads are loaded, or a
 * download's state or progress changed.
 */
public class DownloadEvent {

  public enum Type {
    DOWNLOAD_INFO_LOADED, STATE_CHANGED, PROGRESS_CHANGED
  }

  public final Type type;
  /**
   * The download that changed; null for {@link Type#DOWNLOAD_INFO_LOADED}.
   */
  public final DownloadInfo info;

  public DownloadEvent(Type type, DownloadInfo info) {
    this.type = type;
    this.info = info;
  }
}
