/*
 * Loads a page in the base class's WebView, injects a script fetched by PlayExpJsRulesManager, and
 * asks that script for every video source on the page. Every step runs as a message on one
 * Handler, which shares three flags with the WebView callbacks: pageTitleReceived, onReadyCalled
 * and pageFinished. onPageStarted resets all three for each navigation. The script is injected
 * once it has arrived and a title or page finish has been seen. The source query runs only after
 * the bridge reports ready and the page has finished. M3U8 entries are expanded into single
 * streams before URLs and JSON extras go to the downloader.
 */
package com.brarofen.p4.webdownload.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.p4.webdownload.download.video.PlayExpJsBridgeHelper;
import com.brarofen.p4.webdownload.download.video.PlayExpJsRulesManager;
import com.brarofen.p4.webdownload.download.video.PlayExpPlayState;
import com.brarofen.p4.webdownload.download.video.m3u8.M3u8Parser;
import com.brarofen.p4.webdownload.model.PlayExpJsVideoInfo;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

import java.util.ArrayList;
import java.util.List;

public class WebDownloadWorkerVideo extends WebDownloadWorkerBase {

  private static final String TAG = "videowebdownload-worker";

  private static final int MSG_LOAD_JAVASCRIPT_MESSAGE = 0;
  private static final int MSG_INVALIDATE_WEB_VIEW = 1;
  private static final int MSG_ERROR_EXIT_PLAY_MESSAGE = 2;
  private static final int MSG_LOAD_ALL_VIDEOS_MESSAGE = 3;
  private static final int MSG_WAIT_LOAD_RESOURCE_TIMEOUT = 4;

  /**
   * Ten seconds of quiet after the bridge reports ready, or after a later resource load, before
   * loading is stopped.
   */
  private static final long WAIT_LOAD_RESOURCE_TIMEOUT_TIME = 10000;

  private PlayExpJsBridgeHelper webViewHelper;
  private String javascriptVersion;
  private String javascript;

  private long enterTime = 0;
  private long pageLoadStartTime = 0;
  /**
   * Counts the redraws in the chain that onPageFinished starts; it is reset to 0 there so each
   * page gets the full chain.
   */
  private long invalidateWebViewTimes = 0;
  private boolean pageTitleReceived = false;
  private boolean onReadyCalled = false;
  private boolean pageFinished = false;

  /**
   * Built with the no-argument constructor, so messages run on the looper of the thread that
   * creates the worker, and the flag checks below do not race the WebView callbacks on that
   * thread.
   */
  private Handler playExpLoadingHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_LOAD_JAVASCRIPT_MESSAGE:
        loadJavascriptWhenAvailable(javascript);
        break;
      case MSG_INVALIDATE_WEB_VIEW:
        if (webView != null) {
          webView.invalidate();
          invalidateWebViewTimes++;
          // The redraw chain repeats with a growing delay. The first call comes 50 ms after
          // finish, then counts 1, 2 and 3 schedule 100, 150 and 200 ms. Count 4 ends it, so there
          // are four invalidates in all.
          if (invalidateWebViewTimes <= 3) {
            Message newMsg = playExpLoadingHandler.obtainMessage(MSG_INVALIDATE_WEB_VIEW);
            playExpLoadingHandler.sendMessageDelayed(newMsg, (invalidateWebViewTimes + 1) * 50);
          }
        }
        break;
      case MSG_ERROR_EXIT_PLAY_MESSAGE:
        String errorMsg = null;
        // errorMsg stays null unless the sender attached a String as obj.
        if (msg.obj instanceof String) {
          errorMsg = (String) msg.obj;
        }
        downloader.onDownloadError(
            pageUrl, WebDownloadLogHelper.ErrorType.ERROR_HTTP_ERROR,
            errorMsg);
        break;
      case MSG_LOAD_ALL_VIDEOS_MESSAGE:
        if (GlobalConfig.isDebug()) {
          Log.d(TAG, " load all videos onReadyCalled: " + onReadyCalled + " pageFinished "
              + pageFinished);
        }
        // Both onReady and onPageFinished send this message, so whichever of the two comes second
        // actually fetches. The earlier message is a no-op.
        if (onReadyCalled && pageFinished) {
          // Ready and finished both hold, so the stop-loading timer is no longer needed.
          playExpLoadingHandler.removeMessages(MSG_WAIT_LOAD_RESOURCE_TIMEOUT);
          webViewHelper.jsLoadAllVideos(new PlayExpPlayState(0, 0, 0),
              new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
              PlayExpJsVideoInfo videoInfo = null;
              try {
                // Malformed JSON is only logged, which leaves videoInfo null; that is then
                // reported as ERROR_ILLEGAL_ARGUMENT below.
                videoInfo = WebDownloadUtil.getGson().fromJson(data, PlayExpJsVideoInfo.class);
              } catch (JsonSyntaxException e) {
                e.printStackTrace();
              }
              if (videoInfo != null && videoInfo.videos != null) {
                if (GlobalConfig.isDebug()) {
                  Log.d(TAG, new StringBuilder().append(" js onLoadAllSrc data: ").append(data)
                      .append(" src count: ")
                      .append(videoInfo != null && videoInfo.videos != null ? videoInfo.videos.size() : 0)
                      .toString());
                }
                List<String> videoList = new ArrayList<>();
                List<String> extraList = new ArrayList<>();
                for (PlayExpJsVideoInfo.Video info : videoInfo.videos) {
                  // A playlist becomes one entry per parsed stream. If any playlist yields
                  // nothing, the callback returns with an M3U8 parse error, and onMediaSrcFound is
                  // skipped even for videos already collected.
                  if ("M3U8".equals(info.fileType)) {
                    M3u8Parser parser = new M3u8Parser(info);
                    ArrayList<PlayExpJsVideoInfo.Video> videoInfoList = parser.parse2VideoInfoList();
                    if (CollectionUtils.isEmpty(videoInfoList)) {
                      downloader.onDownloadError(pageUrl,
                          WebDownloadLogHelper.ErrorType.ERROR_M3U8_PARSE,
                          "cannot parser : " + WebDownloadUtil.getGson().toJson(info));
                      return;
                    } else {
                      for (PlayExpJsVideoInfo.Video m3u8Info : videoInfoList) {
                        videoList.add(m3u8Info.url);
                        extraList.add(WebDownloadUtil.getGson().toJson(m3u8Info));
                      }
                    }
                  } else {
                    videoList.add(info.url);
                    extraList.add(WebDownloadUtil.getGson().toJson(info));
                  }
                }
                // The two lists are parallel: extraList[i] is the JSON of the entry whose URL is
                // videoList[i].
                downloader.onMediaSrcFound(pageUrl, videoList, null, extraList);
              } else {
                downloader.onDownloadError(pageUrl,
                    WebDownloadLogHelper.ErrorType.ERROR_ILLEGAL_ARGUMENT,
                    "jsLoadAllVideos callback can't get video info from data");
              }
            }
          });
        }
        break;
      case MSG_WAIT_LOAD_RESOURCE_TIMEOUT:
        if (GlobalConfig.isDebug()) {
          Log.d(TAG, "wait load resource timeout: " + onReadyCalled + " pageFinished "
              + pageFinished);
        }
        if (webView != null) {
          webView.stopLoading();
        }
        break;
      }
    }
  };

  /**
   * The two clients replace whatever the base class installed. Page events then drive the flags
   * and the Handler.
   */
  public WebDownloadWorkerVideo(Context context, WebDownloader downloader) {
    super(context, downloader);
    webView.setWebChromeClient(new PlayExpWebChromeClient());
    webView.setWebViewClient(new PlayExpWebViewClient());
  }

  @Override
  protected void performStartDownload(String url) {
    // enterTime is only the zero point for the debug timing logs.
    enterTime = System.currentTimeMillis();
    // The script arrives asynchronously, so it may land before or after the page title.
    // loadJavascriptWhenAvailable is written to cope with either order.
    asyncLoadPlayExpJs();
    webViewHelper = new PlayExpJsBridgeHelper(context, webView);
    webView.loadUrl(url);
    webViewHelper.setOnJavascriptCallbackListener(new PlayExpJsBridgeHelper.OnJavascriptCallbackListener() {

      @Override
      public void onReady() {
        if (GlobalConfig.isDebug()) {
          Log.d(TAG, " js on ready time : " + (System.currentTimeMillis() - enterTime));
        }
        // Besides trying the fetch, onReady starts the stop-loading timer. If the page has not
        // finished, onLoadResource keeps pushing that timer back.
        onReadyCalled = true;
        playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_ALL_VIDEOS_MESSAGE);
        playExpLoadingHandler.sendEmptyMessageDelayed(MSG_WAIT_LOAD_RESOURCE_TIMEOUT,
            WAIT_LOAD_RESOURCE_TIMEOUT_TIME);
      }

      @Override
      public void onNullVideoInfo() {}

      @Override
      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      public void onPlay(PlayExpJsVideoInfo videoInfo) {
        // Playback reported by the script cancels any pending error-exit message.
        playExpLoadingHandler.removeMessages(MSG_ERROR_EXIT_PLAY_MESSAGE);
        // Forces software layer rendering once, only on API levels above HONEYCOMB and only if not
        // already software. Any exception from setLayerType is ignored.
        if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.HONEYCOMB) && webView.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
          try {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          } catch (Exception e) {}
        }
      }

      @Override
      public void onStageChange(String stateMessage) {}

      @Override
      public boolean onPreparePlay() {
        return true;
      }

      @Override
      public void onLog(String logMessage) {}

      @Override
      public void onError(String errorMessage, int errorCode) {}

    });
  }

  @Override
  protected void performStopDownload() {}

  /**
   * Both triggers call this: script arrival, and title or page finish. It injects only when script
   * text and pageTitleReceived are both present, so the later trigger does the injecting.
   */
  private void loadJavascriptWhenAvailable(String javascript) {
    if (GlobalConfig.isDebug()) {
      Log.d(TAG, "load javascript empty: " + TextUtils.isEmpty(javascript) + " pageTitleReceived "
          + pageTitleReceived + " time : " + (System.currentTimeMillis() - enterTime));
    }
    if (TextUtils.isEmpty(javascript) || webView == null) {
      return;
    }
    if (pageTitleReceived) {
      webView.loadUrl("javascript:" + javascript);
    }
  }

  private void asyncLoadPlayExpJs() {
    PlayExpJsRulesManager.getInstance().asyncLoadPlayExpJs(context, true,
        new PlayExpJsRulesManager.LoadJavascriptCallback() {
      @Override
      public void onSuccess(String javascript, String version) {
        // Results that arrive while pageUrl is null are dropped.
        if (pageUrl == null) {
          return;
        }
        javascriptVersion = version;
        WebDownloadWorkerVideo.this.javascript = javascript;
        playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_JAVASCRIPT_MESSAGE);
      }

      @Override
      public void onFail(String errorMsg) {
        if (pageUrl == null) {
          return;
        }
        // On failure it still tries injection with whatever script the field holds. Removing the
        // queued message first keeps the queue to a single one.
        playExpLoadingHandler.removeMessages(MSG_LOAD_JAVASCRIPT_MESSAGE);
        playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_JAVASCRIPT_MESSAGE);
      }
    });
  }

  private class PlayExpWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, " onPageStarted " + url);
      }

      // A new navigation starts from a clean state. Injection, readiness and finish must all be
      // seen again for this URL.
      pageTitleReceived = false;
      pageFinished = false;
      onReadyCalled = false;
      pageLoadStartTime = System.currentTimeMillis();
      downloader.onDownloadStart(pageUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, " shouldOverrideUrlLoading " + url);
      }
      // Before the bridge is ready, the WebView follows redirects itself. Once ready, returning
      // true blocks further navigation, so the page holding the script stays loaded.
      return onReadyCalled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, " onPageFinished : " + url);
      }

      if (pageUrl == null) {
        return;
      }
      // 双保险 如果未收到标题，则在此加载javascript
      if (!pageFinished) {
        // pageFinished makes this block run once per navigation even when onPageFinished fires
        // repeatedly.
        downloader.onDownloadFinish(pageUrl);
        invalidateWebViewTimes = 0;
        playExpLoadingHandler.sendEmptyMessageDelayed(MSG_INVALIDATE_WEB_VIEW, 50);
        pageFinished = true;
        // If the title came first, the script is already in and only the source query remains.
        // Otherwise injection happens here, and onReady will later send the query.
        if (!pageTitleReceived) {
          pageTitleReceived = true;
          playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_JAVASCRIPT_MESSAGE);
        } else {
          playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_ALL_VIDEOS_MESSAGE);
        }
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, " onLoadResource url : " + url);
      }
      downloader.onResourceDownload(pageUrl, url);
      // The timer is restarted only between ready and finish. Each resource grants another full
      // ten seconds.
      if (onReadyCalled && !pageFinished) {
        playExpLoadingHandler.removeMessages(MSG_WAIT_LOAD_RESOURCE_TIMEOUT);
        playExpLoadingHandler.sendEmptyMessageDelayed(MSG_WAIT_LOAD_RESOURCE_TIMEOUT,
            WAIT_LOAD_RESOURCE_TIMEOUT_TIME);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Code and description are joined with no separator, for example -2 and "net::ERR" give
      // "-2net::ERR".
      downloader.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_HTTP_ERROR,
          errorCode + description);
    }
  }

  private class PlayExpWebChromeClient extends WebChromeClient {
    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public boolean onConsoleMessage(ConsoleMessage cm) {
      if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.FROYO) && GlobalConfig.isDebug()) {
        Log.d(TAG, "js console " + cm.message() + " line:" + cm.lineNumber());
      }
      // Returning true marks every console message as handled, whether or not it was logged.
      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, "js alert" + message + " line:");
      }
      // The alert is confirmed at once so page scripts never wait on a dialog. The text is shown
      // only as a toast.
      result.confirm();
      Toast.makeText(GlobalConfig.getAppContext(), message, Toast.LENGTH_SHORT).show();
      return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (GlobalConfig.isDebug()) {
        Log.d(TAG, " onReceivedTitle title: " + title + " canLoadJavascript " + pageTitleReceived
            + " url " + view.getUrl() + " time : " + (System.currentTimeMillis() - enterTime));
      }
      // Only the first title per navigation triggers injection. pageTitleReceived is also set by
      // onPageFinished, so a late title does not inject twice.
      if (!pageTitleReceived) {
        pageTitleReceived = true;
        playExpLoadingHandler.sendEmptyMessage(MSG_LOAD_JAVASCRIPT_MESSAGE);
      }
    }
  }
}
