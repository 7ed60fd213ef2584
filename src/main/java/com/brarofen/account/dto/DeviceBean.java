/*
 * Mutable description of the calling device and app, filled through plain getter and setter pairs
 * with no checks, so any field stays null until it is set.
 */
package com.brarofen.account.dto;

import java.io.Serializable;

/**
 * The device and app a request comes from, sent with login, register, bind and profile calls.
 */
public class DeviceBean implements Serializable {
  private String brand;
  private String model;
  private String udid;
  private String sdk;
  private String source;
  /**
   * versionCode is held as a String like every other field, so a numeric code must be converted
   * before setVersionCode.
   */
  private String versionCode;
  private String versionName;

  public String getBrand() {
    return brand;
  }

  /**
   * Each setter stores the value as given, with no trimming or null check.
   */
  public void setBrand(String brand) {
    this.brand = brand;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getUdid() {
    return udid;
  }

  public void setUdid(String udid) {
    this.udid = udid;
  }

  public String getSdk() {
    return sdk;
  }

  public void setSdk(String sdk) {
    this.sdk = sdk;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(String versionCode) {
    this.versionCode = versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }
}
