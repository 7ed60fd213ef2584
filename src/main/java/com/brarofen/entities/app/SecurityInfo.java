/*
 * Read-only serializable holder for one security check result: a status, a failure description and
 * a provider name, with no setters.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

/**
 * bean表示安全监测信息.
 */
public class SecurityInfo implements Serializable {

  private String status;
  private String failedInfo;
  private String provider;

  public String getFailedInfo() {
    return failedInfo;
  }

  public String getProvider() {
    return provider;
  }

  public String getStatus() {
    return status;
  }

}
