/*
 * Plain record of one download's id, URL, file path, total size and bytes received.
 */
package com.brarofen.net.db;

public class DownloadInfo {
  public long id;
  public String url;
  public String path;
  public long contentLength;
  public long received;
}
