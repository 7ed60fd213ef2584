package com.brarofen.p4.webdownload.core;

import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;

import java.util.List;

/**
 * Callbacks for one page download, keyed by page URL: media sources found, start, each resource
 * fetched, finish, and errors with a type and message; JsIntercepter sends its script-interception
 * records through onDownloadError.
 */
public interface DownloadListener {

  public void onMediaSrcFound(String pageUrl, List<String> videoUrls, List<String> audioUrls,
      List<String> pictureUrls);

  public void onDownloadStart(String pageUrl);

  public void onResourceDownload(String pageUrl, String resourceUrl);

  public void onDownloadFinish(String pageUrl);

  public void onDownloadError(String pageUrl, WebDownloadLogHelper.ErrorType errorType,
      String errorMessage);

}
