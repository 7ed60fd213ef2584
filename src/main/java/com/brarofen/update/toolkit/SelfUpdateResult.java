/*
 * Pairs update info with the installer file path. It is Serializable, and the annotations fix the
 * Gson JSON key names.
 */
package com.brarofen.update.toolkit;

import com.google.gson.annotations.SerializedName;
import com.brarofen.update.protocol.UpdateInfo;

import java.io.Serializable;

public class SelfUpdateResult implements Serializable {

  @SerializedName("installerPath")
  public String installerPath;

  @SerializedName("updateInfo")
  public UpdateInfo updateInfo;

  public SelfUpdateResult(UpdateInfo updateInfo, String path) {
    this.updateInfo = updateInfo;
    this.installerPath = path;
  }

}
