package com.brarofen.p4.webdownload.download.video.m3u8;

/**
 * Thrown for a playlist that is not an M3U8 playlist or holds a line that can't be read.
 */
public class M3u8ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public M3u8ParseException(String message) {
    super(message);
  }
}
