package com.brarofen.download2;

import com.brarofen.logv3.model.packages.DownloadPackage;

import java.util.HashMap;
import java.util.Map;

/**
 * What one download task fetches and where it puts it.
 */
public final class DownloadRequestParam {

  /**
   * The kind of content the task downloads.
   */
  public static enum Type {
    COMMON, APP
  }

  public Type type = Type.COMMON;
  public DownloadPackage.VerifyType verifyType;
  public String messageDigest;
  public String url;
  public String filepath;
  public String cookies;
  public String refer;
  public Map<String, String> extras = new HashMap<String, String>();

  /**
   * The copy has its own extras map.
   */
  public DownloadRequestParam clone() {
    DownloadRequestParam param = new DownloadRequestParam();
    param.type = type;
    param.verifyType = verifyType;
    param.messageDigest = messageDigest;
    param.url = url;
    param.filepath = filepath;
    param.cookies = cookies;
    param.refer = refer;
    param.extras = new HashMap<String, String>(extras);
    return param;
  }
}
