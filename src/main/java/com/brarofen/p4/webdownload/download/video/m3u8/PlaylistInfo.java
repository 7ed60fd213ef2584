/*
 * Variant-entry attributes; M3u8Parser compares getBandWidth to pick the playlist it follows.
 */
package com.brarofen.p4.webdownload.download.video.m3u8;

public interface PlaylistInfo {

  public int getBandWidth();
  public int getProgramId();
  public String getCodecs();
  public String getResolution();
  
}
