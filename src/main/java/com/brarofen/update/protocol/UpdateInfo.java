package com.brarofen.update.protocol;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The update server's answer (JSON): whether a newer version exists and, if so, where its
 * installer is, its MD5, how urgent it is and the texts that announce it.
 */
public class UpdateInfo implements Serializable {

  public enum SelfUpdatePriority {
    LOW, NORMAL, HIGH
  }

  private boolean newVersion;
  private String version;
  private String downloadUrl;
  private String md5;
  private String ekey;
  private SelfUpdatePriority priority;
  private String updateTitle;
  private String updateSubTitle;

  /** An answer without a newer version needs nothing else; one with it names the installer. */
  public boolean isValid() {
    return !newVersion || (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(downloadUrl)
        && !TextUtils.isEmpty(md5) && priority != null);
  }

  public boolean hasNewVersion() {
    return newVersion;
  }

  public String getVersion() {
    return version;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getMd5() {
    return md5;
  }

  public String getEkey() {
    return ekey;
  }

  public SelfUpdatePriority getPriority() {
    return priority;
  }

  public String getUpdateTitle() {
    return updateTitle;
  }

  public String getUpdateSubTitle() {
    return updateSubTitle;
  }

}
