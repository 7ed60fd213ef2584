/*
 * Contract for video-source lookups, either blocking through blockDownload or asynchronous through
 * startDownloadAsync. The asynchronous call's VideoDownloadCallback receives the same
 * VideoSrcResponse type, needExtractLink is passed on both paths, and cancelDownload is keyed by
 * URL.
 */
package com.brarofen.p4.webdownload.download.bridge;

public interface IVideoWebDownloadManager {

  public static enum StatusCode {
    PAGE_LOAD_TIMEOUT,
    SRC_FOUND_TIMEOUT,
    SRC_NOT_FOUND,
    OK,
    PAGE_DOWNLOAD_ERROR,
    CANCELLED
  }

  public static class VideoSrcResponse {
    public VideoWebDownloadInfo videoInfo;

    public StatusCode statusCode;

    public String recentMessage;
  }

  public interface VideoDownloadCallback {

    /**
     * 下载完成之后的回调
     *
     * @param response downloadInfo
     */
    void onDownloadFinished(VideoSrcResponse response);

  }

  public static final int DOWNLOADER_SIZE = 1;

  boolean cancelDownload(String url);

  VideoSrcResponse blockDownload(String url, boolean needExtractLink);

  void startDownloadAsync(String url, boolean needExtractLink, VideoDownloadCallback callback);

}
