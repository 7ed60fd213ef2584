/*
 * Contract for music-source lookups: blockDownload returns the audio source, the local file path,
 * a status code and recent messages, and cancelDownload is keyed by the same URL.
 */
package com.brarofen.p4.webdownload.download.bridge;

public interface IMusicWebDownloadManager {

  public static enum StatusCode {
    PAGE_LOAD_TIMEOUT,
    SRC_FOUND_TIMEOUT,
    SRC_NOT_FOUND,
    OK,
    PAGE_DOWNLOAD_ERROR,
    CANCELLED
  }

  public static class AudioSrcResponse {
    public String audioSrc;

    public String downloadFilePath;

    public StatusCode statusCode;

    public String recentMessage;
  }

  public static final int DOWNLOADER_SIZE = 1;

  boolean cancelDownload(String url);

  AudioSrcResponse blockDownload(String url);

}
