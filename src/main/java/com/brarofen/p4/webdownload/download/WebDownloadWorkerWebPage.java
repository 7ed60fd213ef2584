/*
 * Loads a page with its cache cleared and reports each resource it fetches to the downloader.
 * Finish is declared after two quiet seconds: a delayed message is armed by onPageFinished and
 * pushed back by every later resource load. When it fires, it reports finish and stops the WebView
 * by loading about:blank, whose own events are ignored.
 */
package com.brarofen.p4.webdownload.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;

public class WebDownloadWorkerWebPage extends WebDownloadWorkerBase {

  private static final int FINISH_MSG = 1;
  private static final long FINISH_HANDLER_DELAY = 2000;

  public WebDownloadWorkerWebPage(Context context, WebDownloader downloader) {
    super(context, downloader);
    WebViewClient webViewClient = new WalkmanWebClientBase();
    webView.setWebViewClient(webViewClient);
  }

  @Override
  protected void performStartDownload(String url) {
    // Clearing the cache, disk files included, makes resources load again so onLoadResource
    // reports them.
    webView.clearCache(true);
    webView.loadUrl(url);
  }

  @Override
  protected void performStopDownload() {
    // A NullPointerException from the WebView calls is swallowed, so stopping never throws.
    try {
      webView.stopLoading();
      // Loading about:blank releases the page; its start and finish events are filtered out.
      webView.loadUrl("about:blank");
    } catch (NullPointerException e) {}
  }

  /**
   * When the quiet period ends, finish is reported and the page is released in that order.
   */
  private Handler finishHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == FINISH_MSG) {
        downloader.onDownloadFinish(pageUrl);
        performStopDownload();
      }
    }
  };

  private class WalkmanWebClientBase extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d("webdownload-download", "WebDownloadWorker onPageStarted: " + url);
      if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
        downloader.onDownloadStart(pageUrl);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      Log.d("webdownload-download", "WebDownloadWorker onPageFinished: " + url);
      if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
        finishHandler.sendEmptyMessageDelayed(FINISH_MSG, FINISH_HANDLER_DELAY);
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      downloader.onResourceDownload(pageUrl, url);
      // The timer is reset only once a finish is pending, that is after onPageFinished. For
      // example, resources at 1.5 s and 3 s after finish move the report to 5 s.
      if (finishHandler.hasMessages(FINISH_MSG) && !"about:blank".equals(url)) {
        Log.d("webdownload-download", "WebDownloadWorker onLoadResource: " + url);
        finishHandler.removeMessages(FINISH_MSG);
        finishHandler.sendEmptyMessageDelayed(FINISH_MSG, FINISH_HANDLER_DELAY);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Log.d("webdownload-download", "WebDownloadWorker onReceivedError url: " + failingUrl
          + " description : " + description);
      // Code and description are joined without a separator.
      downloader.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_HTTP_ERROR,
          errorCode + description);
    }
  }

}
