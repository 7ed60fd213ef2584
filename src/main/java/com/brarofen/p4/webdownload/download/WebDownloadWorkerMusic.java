/*
 * Loads a page in the inherited WebView to find its audio source, forwarding page start, finish,
 * each resource and load errors to the WebDownloader, keyed by pageUrl. The provider of the page
 * is learned from the URLs it navigates to or requests, and script requests are replaced by
 * whatever JsIntercepter returns for that provider. After the page finishes, JsIntercepter's audio
 * script is injected. Scripts then call back into this object under the name NativeCallback:
 * customAudioSource rewrites audio URLs, isFakePlay answers true, and sendToNative reports found
 * source URLs. targetProvider is shared between the two clients and cleared at each start.
 */
package com.brarofen.p4.webdownload.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.util.NetworkUtils;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.rpc.http.exception.HttpExceptionUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作者.
 * 
 *
 */
public class WebDownloadWorkerMusic extends WebDownloadWorkerBase {

  /**
   * Event names that page scripts pass to sendToNative.
   */
  private class WebViewEvent {

    public static final String WEBVIEW_EVENT_ON_FETCH_SRC = "onfetchsrc";
  }

  private class WebViewEventKeys {

    public static final String KEY_SRC = "src";
  }

  private class WebViewFunction {
  }

  private static final String JS_CALLBACK_NAME = "NativeCallback";
  /**
   * Provider key for the current run, null until judgeProviderFromUrl recognises a URL. After that
   * it is not replaced until the next performStartDownload resets it.
   */
  private String targetProvider;

  private class WalkmanWebClientBase extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d("webdownload-download", "WebDownloadWorker onPageStarted: " + url);
      // The blank page loaded by performStopDownload also fires these callbacks, so empty and
      // blank URLs are skipped and never reported as a download start.
      if(!TextUtils.isEmpty(url) && !BLANK_URL.equals(url)) {
        downloader.onDownloadStart(pageUrl);
      }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
      Log.d("webdownload-download", "WebDownloadWorker onPageFinished: " + url);
      if(!TextUtils.isEmpty(url) && !BLANK_URL.equals(url)) {
        // The audio script is injected before the finish is reported.
        loadJavaScript(JsIntercepter.getInstance().getAudioJavascript());
        downloader.onDownloadFinish(pageUrl);
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      // Unlike start and finish, this has no blank-URL check, so every resource load is forwarded.
      downloader.onResourceDownload(pageUrl, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      Log.d("webdownload-download", "WebDownloadWorker onReceivedError url: " + failingUrl + " description : " + description);
      // The code and description are joined with no separator: code -2 with "timeout" gives
      // "-2timeout".
      downloader.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_HTTP_ERROR, errorCode + description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Navigations are checked for a provider too, not only the resource requests seen in
      // shouldInterceptRequest.
      if(targetProvider == null) {
        String key = JsIntercepter.getInstance().judgeProviderFromUrl(url);
        Log.d("webdownload-download", "WebDownloadWorker targetProvider : " + targetProvider + " key : " + key);
        if(!TextUtils.isEmpty(key)) {
          targetProvider = key;
        }
      }
      // Returns the default decision, so the WebView handles the navigation itself.
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * shouldInterceptRequest(WebView, String) exists only from Honeycomb, so the constructor picks
   * this client by API level.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private class WalkmanWebClientHoneyComb extends WalkmanWebClientBase {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if(targetProvider == null) {
        String key = JsIntercepter.getInstance().judgeProviderFromUrl(url);
        Log.d("webdownload-download", "WebDownloadWorker targetProvider : " + targetProvider + " key : " + key);
        if(!TextUtils.isEmpty(key)) {
          targetProvider = key;
        }
      }


      // A non-empty result replaces the response body with that script. An empty result lets the
      // request go to the network unchanged.
      String validateResult = JsIntercepter.getInstance().validateTargetJavascript(url, targetProvider, pageUrl, downloader);
      if(!TextUtils.isEmpty(validateResult)) {
        WebResourceResponse webResourceResponse;
        try {
          Log.d("webdownload-download", "WebDownloadWorker shouldInterceptRequest load : " + url + " validateResult " + validateResult);
          webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", 
                  new ByteArrayInputStream(validateResult.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
          String errorString = "[WorkerMusic generate response error: " +
              HttpExceptionUtils.getMessage(e, e.getMessage()) + "]\n";
          downloader.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_JAVA_SCRIPT_INTERCEPTER, errorString);
          Log.e("webdownload-download", errorString);
          // If the script cannot be encoded, the error is reported and the request falls back to
          // the default response.
          webResourceResponse = super.shouldInterceptRequest(view, url);
        }
        return webResourceResponse;
      }
      return super.shouldInterceptRequest(view, url);
    }
  }

  private static class WalkmanWebChromeClient extends WebChromeClient {

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
      if (GlobalConfig.isDebug()) {
        Log.d("webdownload-download", "js console " + cm.message() + " line:" + cm.lineNumber());
      }

      // Returning true marks the message as handled.
      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      if (GlobalConfig.isDebug()) {
        Log.d("webdownload-download", "js alert" + message + " line:");
      }
      // The alert is confirmed at once so the page script keeps running with no dialog, and the
      // text is shown as a toast instead.
      result.confirm();
      Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
      return true;
    }
  }

  public WebDownloadWorkerMusic(Context context, WebDownloader downloader) {
    super(context, downloader);
    WebViewClient webClient;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webClient = new WalkmanWebClientHoneyComb();
    } else {
      webClient = new WalkmanWebClientBase();
    }

    webView.setWebViewClient(webClient);
    webView.setWebChromeClient(new WalkmanWebChromeClient());
  }

  @Override
  protected void performStartDownload(String pageUrl) {
    targetProvider = null;
    // Exposes the @JavascriptInterface methods of this object to page scripts as NativeCallback,
    // and must be done before the load starts.
    webView.addJavascriptInterface(this, JS_CALLBACK_NAME);
    // true also clears the disk cache, so the page's scripts are fetched again and pass through
    // shouldInterceptRequest.
    webView.clearCache(true);
    webView.loadUrl(pageUrl);
  }

  @Override
  protected void performStopDownload() {
    // Loading the blank page drops the current page. A NullPointerException from either call is
    // ignored.
    try {
      webView.stopLoading();
      webView.loadUrl(BLANK_URL);
    } catch (NullPointerException e) {
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public synchronized void sendToNative(String eventName, String jsArgs) {
    Log.d("webdownload-download", "WebDownloadWorker sendToNative eventName: " + eventName + " jsArgs: " + jsArgs);
    try {
      JSONObject jsonObject = null;
      // Empty arguments become an empty object. If parsing fails, jsonObject stays null, and an
      // onfetchsrc event then lands in the outer catch and is reported as a script-message error.
      if(TextUtils.isEmpty(jsArgs)) {
        jsonObject = new JSONObject();
      } else {
        try {
          jsonObject = new JSONObject(jsArgs);
        } catch (JSONException e) {
        }
      }

      if (WebViewEvent.WEBVIEW_EVENT_ON_FETCH_SRC.equals(eventName)) {
        String jsonSrc = jsonObject.optString(WebViewEventKeys.KEY_SRC);
        List<String> srcUrls = new ArrayList<>();
        // The src is turned from a localized URL back into a plain one and reported as a
        // one-element list. Other event names are ignored.
        srcUrls.add(NetworkUtils.getUrlFromLocalizedUrl(jsonSrc));
        downloader.onMediaSrcFound(pageUrl, srcUrls, null, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      downloader.onDownloadError(pageUrl, WebDownloadLogHelper.ErrorType.ERROR_JAVA_SCRIPT_MESSAGE,
          HttpExceptionUtils.getMessage(e, e.getMessage()));
    }
  }

  @JavascriptInterface
  public synchronized String customAudioSource(String onlineUrl) {
    android.util.Log.d("webdownload-download", "customAudioSource onlineUrl: " + onlineUrl);
    // Page scripts use the returned URL, which NetworkUtils has given a local download prefix, in
    // place of the online one.
    return NetworkUtils.addLocalDownloadPrefixOnUrl(onlineUrl);
  }

  @JavascriptInterface
  public synchronized boolean isFakePlay() {
    // Returns true on every call.
    return true;
  }
}
