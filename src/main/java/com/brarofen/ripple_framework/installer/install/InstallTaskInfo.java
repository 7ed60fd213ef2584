/*
 * Holds one package's download and install state as it was at one moment. The event type names the
 * stage, and the progress, byte counts and speed go with it. All fields are final, so a new
 * instance is needed for each change.
 */
package com.brarofen.ripple_framework.installer.install;

/**
 * Where an app's download and install stand, as told to the views that follow the app.
 */
public class InstallTaskInfo {

  /**
   * The stages an event can report, from the first init through download, unpacking and install to
   * upgrade or uninstall, including the pause, failure and cancel outcomes.
   */
  public enum EventType {
    INIT, DOWNLOAD_PENDING, DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOAD_FAILED, DOWNLOAD_CANCELED,
    DOWNLOAD_SUCCESS, GAME_PACKET_PENDING, UNZIPPING, INSTALL_START, INSTALLING, INSTALL_ERROR,
    INSTALLED, UPGRADE, UNINSTALLED
  }

  private final String packageName;
  private final EventType eventType;
  private final float progress;
  private final long receivedBytes;
  private final long totalBytes;
  private final long speedBytesPerSecond;

  /**
   * Stores the values as given, without checking them, so a caller must pass progress, byte counts
   * and speed that agree with each other.
   */
  public InstallTaskInfo(String packageName, EventType eventType, float progress,
      long receivedBytes, long totalBytes, long speedBytesPerSecond) {
    this.packageName = packageName;
    this.eventType = eventType;
    this.progress = progress;
    this.receivedBytes = receivedBytes;
    this.totalBytes = totalBytes;
    this.speedBytesPerSecond = speedBytesPerSecond;
  }

  public String getPackageName() {
    return packageName;
  }

  public EventType getEventType() {
    return eventType;
  }

  /**
   * Percent done, 0 to 100.
   */
  public float getProgress() {
    return progress;
  }

  public long getReceivedBytes() {
    return receivedBytes;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public long getSpeedByetesPerSecond() {
    return speedBytesPerSecond;
  }
}
