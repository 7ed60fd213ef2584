/*
 * Plays a page that was downloaded for offline use. startLoadPage must run on the UI thread. It
 * checks on eventHandler whether the page is stored, starts a local proxy, starts consumption of
 * the page, and only then runs the parent's page load on mainHandler. A failure at any stage is
 * appended to messageBuilder and routed through handleError on mainHandler. handleError releases
 * the suit and reports a PROXY_ERROR followed by a null video source to the callback. Every
 * received title reposts the script-injection runnable.
 */
package com.brarofen.p4.webdownload.player.webview;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.core.WebConsumptionManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerVideo;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

public class PlayExpWebViewSuitVideoOffline extends PlayExpWebViewSuitVideo {

  private static final String TAG = "WebViewSuitVideoOffline";
  private final WebConsumptionManagerVideo offlineManagerVideo;

  public PlayExpWebViewSuitVideoOffline(PlayExpMediaPlayerCallback callback) {
    super(callback);
    // Assigned after super(callback) has already started the script load; the manager instance is
    // shared through getInstance.
    offlineManagerVideo = WebConsumptionManagerVideo.getInstance(context);
  }
  
  @Override
  public void startLoadPage(final PlayExpMediaInfo info) {
    // Throws IllegalStateException when called off the main thread, before any state is changed.
    if (!WebDownloadUtil.isInMainThread()) {
      throw new IllegalStateException("Must call in UI thread.");
    }
    this.mediaInfo = info;
    this.pageUrl = mediaInfo.pageUrl;
    // Resets the reference time that the parent subtracts from when recording the script fetch
    // cost.
    startTime = System.currentTimeMillis();
    // The downloaded check runs on eventHandler; every outcome is posted back to mainHandler
    // before handleError or the page load runs.
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!offlineManagerVideo.isPageDownloaded(pageUrl)) {
          mainHandler.post(new Runnable() {
            @Override
            public void run () {
              // A page that was never downloaded fails with startPlay false; here that flag only
              // affects the debug log.
              handleError(false);
            }
          });
        } else {
          offlineManagerVideo.startProxy(startProxyListener);
        }
      }
    });
  }
  
  private final WebConsumptionManager.StartProxyListener startProxyListener =
      new WebConsumptionManager.StartProxyListener() {
    @Override
    public void onProxyServerStartSuccess() {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, "onProxyServerStartSuccess");
      }
      offlineManagerVideo.startConsumption(pageUrl, new WebConsumptionManager.StartConsumptionCallback() {
        @Override
        public void onConsumptionSuccess(String realUrl) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // The qualified super call reaches the inherited startLoadPage and bypasses this
              // override, which would otherwise repeat the download check and proxy start.
              PlayExpWebViewSuitVideoOffline.super.startLoadPage(mediaInfo);
            }
          });
        }
        @Override
        public void onConsumptionFailed(String errorMsg) {
          messageBuilder.append("onConsumptionFailed:")
            .append(errorMsg)
            .append(";");
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              handleError(true);
            }
          });
        }
      });
    }
    @Override
    public void onProxyServerStartFailed(String description) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, "onProxyServerStartFailed description: " + description);
      }
      messageBuilder.append("onProxyServerStartFailed:")
        .append(description)
        .append(";");
      mainHandler.post(new Runnable() {
        @Override
        public void run () {
          handleError(true);
        }
      });
    }

    // Only records the error; it neither releases nor calls handleError, so the proxy and
    // consumption callbacks decide the outcome. The pageUrl parameter shadows the field.
    @Override
    public void onError(String pageUrl, WebDownloadLogHelper.ErrorType type, String description) {
      Log.d(TAG, "onError " + type + " description " + description);
      messageBuilder.append("onOfflineError pageUrl:")
          .append(pageUrl)
          .append(", type:")
          .append(type)
          .append(", description")
          .append(description)
          .append(";");
    }
  };
  
  @Override
  protected void handleError(boolean startPlay) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "handleError startPlay: " + startPlay);
    }
    // Releases first, then reports, so the callback sees an already released suit.
    this.release();
    if (callback != null) {
      callback.onError(null, null, MediaPlayerErrorType.PROXY_ERROR, null, null);
      callback.onVideoSourceFound(null);
    }
  }
  
  @Override
  public void onReceiveTitle(String title) {
    super.onReceiveTitle(title);
    // Reposted on every title. The runnable itself skips injection until the script is loaded and
    // the title flag is set.
    mainHandler.removeCallbacks(loadJsRunnable);
    mainHandler.post(loadJsRunnable);
  }
  
  @Override
  public void onPrepared(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, int duration) {
    super.onPrepared(info, media, duration);
    // Set only after the parent's onPrepared has finished.
    canCallbackJS = true;
  }

  @Override
  public boolean release() {
    return super.release();
  }
  
  @Override
  public String getTag() {
    return TAG;
  }
}
