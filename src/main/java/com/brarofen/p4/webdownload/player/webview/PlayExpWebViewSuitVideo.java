/*
 * Loads a JavaScript rule script asynchronously when constructed and injects it into the player's
 * WebView only once the script has arrived and the current page has reported a title. Either event
 * can happen first. The load callback posts loadJsRunnable to mainHandler, and a subclass can
 * repost it when a title arrives, so the runnable re-checks every condition each time it runs.
 * Each page start clears the title flag, so injection waits for the new page's own title. After a
 * page finishes, the WebView is invalidated several times on a growing delay. A failed script load
 * goes to handleError, which by default releases the suit.
 */
package com.brarofen.p4.webdownload.player.webview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.download.video.PlayExpJsRulesManager;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;
import com.brarofen.p4.webdownload.util.NetworkUtils;

public abstract class PlayExpWebViewSuitVideo extends PlayExpWebViewSuit {

  protected String  pageUrl;
  /**
   * Reset on every onPageStarted and set by the first onReceivedTitle of that page; loadJsRunnable
   * will not inject until it is true.
   */
  protected boolean pageTitleReceived = false;

  /**
   * 记录资源文件的内容
   */
  private String              javascript;
  /**
   * 当前的javascript的版本,用于记录
   */
  private String              javascriptVersion;
  private long                pageStartLoadingTime = 0;
  // 记录执行了底层的webView.invalidate()的次数
  private long                invalidateWebViewTimes = 0;
  /**
   * 获取Javascript脚本的时间。
   */
  private long                fetchJsCost;

  public PlayExpWebViewSuitVideo(PlayExpMediaPlayerCallback callback) {
    super(callback);
    // Field initializers run after super(callback) returns and before this statement, so
    // loadJsCallback is already assigned here. The callback may fire before any page has loaded,
    // which loadJsRunnable's checks tolerate.
    PlayExpJsRulesManager.getInstance().asyncLoadPlayExpJs(context, false, loadJsCallback);
  }

  private final PlayExpJsRulesManager.LoadJavascriptCallback loadJsCallback =
      new PlayExpJsRulesManager.LoadJavascriptCallback() {
    @Override
    public void onSuccess(String js, String version) {
      // Elapsed time is measured against the inherited startTime, whatever value it holds when the
      // script arrives.
      fetchJsCost = System.currentTimeMillis() - startTime;
      javascriptVersion = version;
      javascript = js;
      // Removing before posting keeps at most one pending injection queued on mainHandler.
      mainHandler.removeCallbacks(loadJsRunnable);
      mainHandler.post(loadJsRunnable);
    }

    @Override
    public void onFail(String errorMsg) {
      if (GlobalConfig.isDebug()) {
        Log.d(getTag(), "LoadJavascript fail: " + errorMsg);
      }
      messageBuilder.append("LoadJavascript fail:")
      .append(errorMsg)
      .append(";");
      fetchJsCost = System.currentTimeMillis() - startTime;
      handleError(true);
    }
  };

  /**
   * 在mainHandler中执行：脚本已获取且页面标题已收到时注入脚本。
   */
  protected final Runnable    loadJsRunnable = new Runnable() {
    @Override
    public void run() {
      // An empty script, a missing WebView or a missing title makes this a no-op; a later repost
      // retries the injection.
      if (!TextUtils.isEmpty(javascript) && webView != null && pageTitleReceived) {
        if (GlobalConfig.isDebug()) {
          Log.d(getTag(), "load javascript coast: " + (System.currentTimeMillis() - startTime));
        }
        loadJs(javascript);
      }
    }
  };

  /**
   * Ignores startPlay and only releases; subclasses override this to also notify their callback.
   */
  protected void handleError(boolean startPlay) {
    release();
  };


  @Override
  protected void initWebView() {
    super.initWebView();
    webView.setWebChromeClient(new VideoPlayerWebChromeClient());
    webView.setWebViewClient(new VideoPlayerWebViewClient());
  }

  @Override
  protected void generateWebSettings(WebSettings webSettings) {
    webSettings.setAppCacheEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
  }

  private class VideoPlayerWebViewClient extends PlayerWebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Cleared here so the next page gets no injection until its own title arrives.
      pageTitleReceived = false;
      pageStartLoadingTime = System.currentTimeMillis();
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (GlobalConfig.isDebug()) {
        Log.d(getTag(), "shouldOverrideUrlLoading: " + url);
      }
      messageBuilder.append("shouldOverrideUrlLoading:")
      .append(url)
      .append(";");
      // After onReady has been called, any URL that NetworkUtils.isWebUrl accepts is blocked,
      // which keeps the WebView on the current page. Before onReady, the WebView handles every
      // navigation itself.
      if (onReadyCalled && NetworkUtils.isWebUrl(url)) {
        return true;
      } else {
        return false;
      }
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view,  url);
      // With the counter starting at 0, invalidations run 50, 150, 300 and 500 ms after the page
      // finishes. Each delay is 50 × (count + 1), and the chain stops once the count exceeds 3.
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (webView != null) {
            webView.invalidate();
            invalidateWebViewTimes++;
            if (invalidateWebViewTimes <= 3) {
              mainHandler.postDelayed(this, 50 * (invalidateWebViewTimes + 1));
            }
          }
        }
      }, 50);
    }
  }

  private class VideoPlayerWebChromeClient extends PlayerWebChromeClient {
    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // Only the first title of a page flips the flag; later title updates leave it unchanged.
      if (!pageTitleReceived) {
        pageTitleReceived = true;
      }
    }
  };

}
