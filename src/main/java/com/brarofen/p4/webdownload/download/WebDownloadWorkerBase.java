/*
 * Sets up one off-screen WebView per worker and gives subclasses a start/stop template around it.
 * The constructor builds and configures the WebView once, before any subclass constructor runs.
 * startDownload stores pageUrl and then calls performStartDownload, and stopDownload clears it and
 * then calls performStopDownload, so subclass callbacks report against the current page, or null
 * after a stop. loadJavaScript runs script inside whatever page is loaded.
 */
package com.brarofen.p4.webdownload.download;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.reflect.JavaCalls;
import com.brarofen.base.utils.SystemUtil;

/**
 * 工作者.
 * 
 *
 */
public abstract class WebDownloadWorkerBase {

  /**
   * Subclasses load this page to stop, and their callbacks use it to tell a stop load from a real
   * page.
   */
  protected static final String BLANK_URL = "about:blank";
  protected final Context context;
  protected final WebDownloader downloader;
  protected final WebView webView;
  /**
   * Holds the page of the current run: set before performStartDownload, null after stopDownload.
   */
  protected String pageUrl;

  protected WebDownloadWorkerBase(Context context, WebDownloader downloader) {
    this.context = context;
    this.downloader = downloader;
    webView = new WebView(context);
    // Runs before the subclass constructor, so subclasses attach their clients to an already
    // configured WebView.
    initWebView();
  }

  /**
   * 开始下载.
   * 
   * @param pageUrl 页面url
   */
  public void startDownload(String pageUrl) {
    Log.d("webdownload-download", "WebDownloadWorker startDownload: " + pageUrl);
    // Assigned before the load begins, so callbacks fired by that load already see the new URL.
    this.pageUrl = pageUrl;
    performStartDownload(pageUrl);
  }

  protected abstract void performStartDownload(String pageUrl);

  /**
   * 停止下载.
   */
  public void stopDownload() {
    Log.d("webdownload-download", "WebDownloadWorker stopDownload");
    this.pageUrl = null;
    performStopDownload();
  }

  protected abstract void performStopDownload();

  @SuppressWarnings("deprecation")
  private void initWebView() {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setDomStorageEnabled(true);
    settings.setAppCacheEnabled(false);
    // No caching, so each load fetches the page and its scripts again.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setDefaultTextEncodingName("utf-8");
    SystemUtil.addWandoujiaInUserAgent(webView);
    settings.setAllowFileAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // A NoSuchMethodError is swallowed, which leaves the WebView's default file-URL access
        // settings in place.
        try {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (NoSuchMethodError error) {
        }
    }
    if (GlobalConfig.isDebug()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Called by name through JavaCalls rather than directly, turning off the user-gesture
        // requirement for media playback.
        JavaCalls.callMethod(settings, "setMediaPlaybackRequiresUserGesture", false);
    }
  }

  protected void loadJavaScript(String javascript) {
    // A javascript: URL runs the script in the current page, and its result is not returned to
    // Java.
    webView.loadUrl("javascript:" + javascript);
  }
}
