package com.brarofen.download2;

import com.brarofen.logv3.model.packages.DownloadPackage;

import java.util.HashMap;
import java.util.Map;

/**
 * What to download and where to: the url (with its cookies and referer), the file, how the result
 * is verified and extra values the caller keeps with the download.
 */
public final class DownloadRequestParam {

  public enum Type {
    COMMON, APP
  }

  public Type type = Type.COMMON;
  public DownloadPackage.VerifyType verifyType;
  public String messageDigest;
  public String url;
  public String filepath;
  public String cookies;
  public String refer;
  public final Map<String, String> extras = new HashMap<String, String>();

  public DownloadRequestParam clone() {
    DownloadRequestParam param = new DownloadRequestParam();
    param.type = type;
    param.verifyType = verifyType;
    param.messageDigest = messageDigest;
    param.url = url;
    param.filepath = filepath;
    param.cookies = cookies;
    param.refer = refer;
    param.extras.putAll(extras);
    return param;
  }
}
