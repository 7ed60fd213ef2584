package com.brarofen.update.protocol;

/**
 * One event of a self-update (download started or finished, install started) reported to the
 * update server (sent as JSON).
 */
public class EventReportProtocol {

  public enum EventType {
    DOWNLOAD_START, DOWNLOAD_COMPLETE, INSTALL_START
  }

  public enum EventStatus {
    OK, ERROR_DOWNLOAD
  }

  public String udid;
  public String appName;
  public String versionName;
  public int versionCode;
  public String source;
  public String rom;
  public String romVersion;
  public EventType eventType;
  public EventStatus eventStatus;
  public long eventDateTime;
  public String ekey;
  public long downloadTimeMS;
  public String errorType;
  public String errorInfo;

}
