/*
 * Creates a JavaScript-enabled WebView and a JS bridge helper, and relays page and script events
 * to a PlayExpMediaPlayerCallback. As a callback itself, it pushes player progress back into the
 * page through the bridge. The constructor runs in a fixed order: app context, callback, a private
 * HandlerThread behind eventHandler, then initWebView, which ends with the subclass's
 * generateWebSettings, and last the bridge helper, which needs the WebView. Page, title and script
 * events are appended to messageBuilder as a semicolon-separated trace. startLoadPage loads the
 * page URL, and release, which must be called on the UI thread, stops the event thread.
 */
package com.brarofen.p4.webdownload.player.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.ripple.view.NonLeakingWebView;
import com.brarofen.p4.webdownload.download.video.PlayExpJsBridgeHelper;
import com.brarofen.p4.webdownload.download.video.PlayExpPlayState;
import com.brarofen.p4.webdownload.model.PlayExpJsVideoInfo;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.Map;

/**
 *
 * 对 WebView 的一些初始化和配置设置工作，最基础要求是能够顺利加载一个网页页面。 对于视频网页播放，主要有两层监听：
 * 1. WebView被注入的JS脚本，反馈媒体播放的一些信息用来管理状态或者UI交互； 2. WebView 的一些Callback，如页面加载的一些监听；
 *
 */
public abstract class PlayExpWebViewSuit implements PlayExpMediaPlayerCallback {

  /**
   * Collects a semicolon-separated trace such as "onPageStarted:url;onPageFinished:url;". Nothing
   * shown clears it, so it grows for the life of the instance.
   */
  protected final StringBuilder messageBuilder = new StringBuilder();
  /**
   * Bound to this instance's own HandlerThread. release quits its looper.
   */
  protected final Handler eventHandler;
  protected final Handler mainHandler;
  //用来做JS调用的帮助类，播放一般状态会有回调通知。
  private PlayExpJsBridgeHelper webViewHelper;

  protected PlayExpMediaInfo mediaInfo;
  protected final Context context;
  protected PlayExpMediaPlayerCallback callback;
  //播放视频网页所加载的WebView
  protected WebView webView;

  protected long startTime;

  // 是否已经调用过 release
  protected boolean releaseCalled = false;
  // 是否已经从 js 回调获得了 onReady 回调
  protected boolean onReadyCalled = false;
  // 是否开始播放了，能够响应 js 的 方法
  protected boolean canCallbackJS = false;

  /**
   * Needs the app context to be available, and builds the WebView in the constructor, so it has to
   * run on a thread that may create WebViews. Each instance starts its own HandlerThread; release
   * quits it.
   */
  protected PlayExpWebViewSuit(PlayExpMediaPlayerCallback callback) {
    // The app context must already be set, because initWebView builds the WebView with it a few
    // steps later.
    context = GlobalConfig.getAppContext();
    this.callback = callback;
    // getTag is a subclass method called during construction, so it must not depend on subclass
    // fields.
    HandlerThread eventThread = new HandlerThread(getTag() + "-thread");
    // The thread must be started before getLooper, which returns null for a thread that has not
    // started.
    eventThread.start();
    eventHandler = new Handler(eventThread.getLooper());
    mainHandler = WebDownloadUtil.getUIThreadHandler();
    //对 WebView 的一些初始化和配置设置工作，最基础要求是能够顺利加载一个网页页面。
    initWebView();
    //用来做JS调用的帮助类，播放一般状态会有回调通知。
    initJsBridgeHelper();

  }

  /**
   * startLoadPage. 开始加载一个Web页面。
   */
  public void startLoadPage(PlayExpMediaInfo mediaInfo) {
    // The stored mediaInfo is kept alongside the load. Its pageUrl is non-empty because
    // PlayExpMediaInfo's constructor enforces that.
    this.mediaInfo = mediaInfo;

    webView.loadUrl(mediaInfo.pageUrl);

  }

  public boolean release() {
    // It sets releaseCalled, quits the event thread and always returns false.
    if(!WebDownloadUtil.isInMainThread()) {
      throw new IllegalStateException("Must call in UI thread.");
    }
    releaseCalled = true;
    // Once quit, the looper handles no further messages, including any still queued on
    // eventHandler.
    eventHandler.getLooper().quit();
    return false;
  }

  /**
   * Called at the end of initWebView, after the base settings, so values set here override them.
   * It runs during construction, before subclass fields are initialized.
   */
  protected abstract void generateWebSettings(WebSettings webSetting);

  protected void initWebView() {
    webView = new NonLeakingWebView(context);

    WebSettings webSetting = webView.getSettings();
    // JavaScript is needed both for the bridge helper and for loadJs.
    webSetting.setJavaScriptEnabled(true);
    webSetting.setBuiltInZoomControls(false);
    // Overview mode together with a wide viewport zooms the page out to fit its width on screen.
    webSetting.setLoadWithOverviewMode(true);
    webSetting.setUseWideViewPort(true);

    webSetting.setDomStorageEnabled(true);

    webSetting.setDefaultTextEncodingName("utf-8");
    // WebView 调试接口需要 API Level 19.
    if(GlobalConfig.isDebug() && SystemUtil.aboveApiLevel(Build.VERSION_CODES.KITKAT)) {
      // This setting is static, so it enables content debugging for every WebView in the process.
      WebView.setWebContentsDebuggingEnabled(true);
    }
    SystemUtil.addWandoujiaInUserAgent(webView);
    // Called last so the subclass has the final say on each setting.
    generateWebSettings(webSetting);

  }

  public WebView getWebView() {
    return webView;
  }


  protected abstract String getTag();

  private void initJsBridgeHelper() {
    // The helper is bound to the WebView that initWebView created, which is why the constructor
    // calls this method after initWebView.
    webViewHelper = new PlayExpJsBridgeHelper(context, webView);
    webViewHelper.setOnJavascriptCallbackListener(new PlayExpJsBridgeHelper.OnJavascriptCallbackListener() {
      @Override public void onPlay(PlayExpJsVideoInfo videoInfo) {
        // Skips the callback once release has been called; onReady checks this flag too.
        if(releaseCalled || callback == null)
          return;
        // Passes null rather than the stored mediaInfo, so receivers must accept a null argument.
        callback.onVideoSourceFound(null);
      }

      @Override public boolean onPreparePlay() {
        // This always answers true.
        return true;
      }

      @Override public void onReady() {
        if(GlobalConfig.isDebug()) {
          Log.d(getTag(),
              " js onReady called, coast : " + (System.currentTimeMillis() - startTime));
        }
        // The flag is set even after release; only the callback is skipped.
        onReadyCalled = true;
        if(!releaseCalled && callback != null) {
          callback.onVideoSourceFound(null);
        }
      }

      @Override public void onNullVideoInfo() {
        if(GlobalConfig.isDebug()) {
          Log.d(getTag(), "js onNullVideoInfo");
        }
        // A null video info only goes into the trace and is not forwarded to the callback.
        messageBuilder.append("onNullVideoInfo").append(";");
      }

      @Override public void onError(String errorMessage, int errorCode) {
        if(GlobalConfig.isDebug()) {
          Log.d(getTag(), "js onError errorMessage: " + errorMessage + ", errorCode:" + errorCode);
        }
        messageBuilder.append("js onError errorMessage:").append(errorMessage)
            .append(", errorCode").append(errorCode).append(";");
      }

      @Override public void onLog(String logMessage) {
        if(GlobalConfig.isDebug()) {
          Log.d(getTag(), "js onLog msg: " + logMessage);
        }
        messageBuilder.append("js onLog msg:").append(logMessage).append(";");
      }

      @Override public void onStageChange(String stageMessage) {
        if(GlobalConfig.isDebug()) {
          Log.d(getTag(), "js onStageChange: " + stageMessage);
        }
        messageBuilder.append("js onStageChange:").append(stageMessage).append(";");
      }
    });
  }

  protected void loadJs(String js) {
    // Runs the script in the current page. For example, loadJs("a()") loads "javascript:a()".
    webView.loadUrl("javascript:" + js);
  }

  /**
   * These cached values are sent in every PlayExpPlayState. duration stays 0 until onPrepared sets
   * it.
   */
  private int playedProgress;
  private int bufferedProgress;
  private int duration;


  @Override public void onVideoSourceFound(PlayExpMediaInfo mediaInfo) {
  }

  @Override public void onPageStarted(String url) {
  }

  @Override public void onPageFinished(String url) {
  }

  @Override public void onReceiveTitle(String title) {
  }

  @Override public void onPlay(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
    // Play and pause reach the page only while canCallbackJS holds. onProgress clears it once the
    // end has been signalled.
    if(webViewHelper != null && canCallbackJS) {
      webViewHelper.jsOnPlay(new PlayExpPlayState(playedProgress, bufferedProgress, duration), null);
    }
  }

  @Override public void onPause(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
    if(webViewHelper != null && canCallbackJS) {
      webViewHelper.jsOnPause(new PlayExpPlayState(playedProgress, bufferedProgress, duration), null);
    }
  }

  @Override public void onPlayOver(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {
  }

  @Override public void onPrepared(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int duration) {
    // The stored duration drives both the near-end check in onProgress and the percent conversion
    // in onBufferingProgress.
    this.duration = duration;
  }

  @Override public void onStateChange(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
      MediaPlayerState state, MediaPlayerState fromState, boolean interrupted,
      Map<String, String> extra) {
  }

  @Override public void onError(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
      MediaPlayerErrorType errorType, String errorMsg, String errorExtra) {
  }

  @Override public void onProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int process) {
    playedProgress = process;
    // Progress goes to the page whether or not canCallbackJS holds. webViewHelper is not
    // null-checked here because the constructor always assigns it.
    webViewHelper.jsOnProgressChange(new PlayExpPlayState(playedProgress, bufferedProgress, duration), null);
    // 距离结束不足 5 秒时提前通知 js 播放结束
    if(canCallbackJS && process > 0 && process < duration && duration - process <= 5000L) {
      Log.d(getTag(), " js on ended in on progress");
      webViewHelper.jsOnEnded(new PlayExpPlayState(playedProgress, bufferedProgress, duration), null);
      // Clearing the flag makes ended fire only once, and it also stops later play and pause
      // notices to the page.
      canCallbackJS = false;
    }
  }

  @Override public void onBufferingProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media, int percent) {
    // Converts the percent into duration units: duration 60000 with percent 25 gives 15000. The
    // multiply comes before the divide to avoid losing precision, which requires duration*percent
    // to stay below 2^31.
    bufferedProgress = duration * percent / 100;
    webViewHelper.jsOnBufferChange(new PlayExpPlayState(playedProgress, bufferedProgress, duration), null);
  }

  /**
   * Logs each page event in debug builds and appends it to the trace. Only page start and page
   * finish are forwarded to the callback, and only when a callback is set.
   */
  protected class PlayerWebViewClient extends WebViewClient {

    @Override public void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "onPageStarted: " + url);
      }
      messageBuilder.append("onPageStarted:").append(url).append(";");

      if(callback != null) {
        callback.onPageStarted(url);
      }
    }

    @Override public void onLoadResource(android.webkit.WebView view, java.lang.String url) {

      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "onLoadResource: " + url);
      }
      messageBuilder.append("onLoadResource:").append(url).append(";");
    }

    @Override public void onReceivedError(android.webkit.WebView view, int errorCode,
        java.lang.String description, java.lang.String failingUrl) {
      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "onReceivedError code: " + errorCode + ", description:" + description
            + ", failingUrl:" + failingUrl);
      }
      // Load errors are recorded in the trace only and are never passed on to the callback.
      messageBuilder.append("onReceivedError, errorCode:").append(errorCode).append(", description:")
          .append(description).append(", failingUrl:").append(failingUrl).append(";");
    }

    @Override public void onPageFinished(WebView webView, final String url) {
      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "onPageFinished: " + url);
      }
      messageBuilder.append("onPageFinished:").append(url).append(";");
      if(callback != null) {
        callback.onPageFinished(url);
      }
    }
  }

  protected class PlayerWebChromeClient extends WebChromeClient {

    /**
     * Returning true marks every console message as handled, so the WebView does not log it
     * itself.
     */
    @TargetApi(8) @Override public boolean onConsoleMessage(ConsoleMessage cm) {
      return true;
    }

    @Override public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "js alert" + message);
      }
      // Cancelling the result and then returning true dismisses the alert without showing a
      // dialog, so page scripts carry on. Debug builds show the message as a toast instead.
      jsResult.cancel();
      if(GlobalConfig.isDebug()) {
        // Debug js window alert.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }

      return true;
    }

    @Override public void onReceivedTitle(WebView webView, String title) {
      if(GlobalConfig.isDebug()) {
        Log.d(getTag(), "js onReceivedTitle" + title);
      }
      messageBuilder.append("onReceivedTitle:").append(title).append(";");
      // The received title is recorded in the trace before it is forwarded, and forwarding is
      // skipped when no callback is set.
      if(callback != null) {
        callback.onReceiveTitle(title);
      }
    }
  }

}
