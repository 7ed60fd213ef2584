package com.brarofen.update.protocol;

/**
 * What the app tells the update server when it asks for a newer version (sent as JSON).
 */
public class CheckUpdateProtocol {

  public String udid;
  public String appName;
  public String versionName;
  public int versionCode;
  public String source;
  public String rom;
  public String romVersion;
  public boolean isOem;
  public long installedDays;
  public String netType;
  public String netSubtype;

}
