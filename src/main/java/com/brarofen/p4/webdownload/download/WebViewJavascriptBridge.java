package com.brarofen.p4.webdownload.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brarofen.base.log.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native half of the bridge between the app and the page's script (the script half, the page's
 * window.WebViewJavascriptBridge, comes with the rules script the app injects).
 * <p>
 * App to page: {@link #callHandler} runs
 * {@code WebViewJavascriptBridge._handleMessageFromJava(message)} in the page, message being
 * {"handlerName", "data", "callbackId"}; the page answers a callbackId through
 * {@code _WebViewJavascriptBridge._handleMessageFromJs(null, callbackId, responseData, null,
 * null)}.
 * <p>
 * Page to app: {@code _WebViewJavascriptBridge._handleMessageFromJs(data, null, null, callbackId,
 * handlerName)} runs the handler registered under handlerName (the default handler when it has
 * none) on the main thread; its answer goes back as {"responseId", "responseData"}. The page's
 * answers to the app run on the thread the page calls from (the WebView's bridge thread), since
 * what the app does with them may take time, such as fetching a playlist.
 */
public class WebViewJavascriptBridge {

  private static final String TAG = "WebViewJavascriptBridge";
  private static final String INTERFACE_NAME = "_WebViewJavascriptBridge";

  public interface WVJBHandler {
    void handle(String data, WVJBResponseCallback jsCallback);
  }

  public interface WVJBResponseCallback {
    void callback(String data);
  }

  private final WebView webView;
  private final WVJBHandler defaultHandler;
  private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
  private final Map<String, WVJBResponseCallback> responseCallbacks =
      new HashMap<String, WVJBResponseCallback>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private long uniqueId = 0;

  @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
  public WebViewJavascriptBridge(Context context, WebView webView, WVJBHandler defaultHandler) {
    this.webView = webView;
    this.defaultHandler = defaultHandler;
    webView.addJavascriptInterface(this, INTERFACE_NAME);
  }

  public synchronized void registerHandler(String handlerName, WVJBHandler handler) {
    handlers.put(handlerName, handler);
  }

  public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
    JSONObject message = new JSONObject();
    try {
      message.put("handlerName", handlerName);
      message.put("data", data);
      if (responseCallback != null) {
        String callbackId;
        synchronized (this) {
          callbackId = "java_cb_" + (++uniqueId);
          responseCallbacks.put(callbackId, responseCallback);
        }
        message.put("callbackId", callbackId);
      }
    } catch (JSONException e) {
      Log.e(TAG, "callHandler " + handlerName, e);
      return;
    }
    dispatchMessage(message);
  }

  @JavascriptInterface
  public void _handleMessageFromJs(final String data, String responseId, final String responseData,
      final String callbackId, final String handlerName) {
    if (!TextUtils.isEmpty(responseId)) {
      final WVJBResponseCallback responseCallback;
      synchronized (this) {
        responseCallback = responseCallbacks.remove(responseId);
      }
      if (responseCallback != null) {
        responseCallback.callback(responseData);
      }
      return;
    }
    final WVJBHandler handler;
    synchronized (this) {
      handler = TextUtils.isEmpty(handlerName) || !handlers.containsKey(handlerName)
          ? defaultHandler : handlers.get(handlerName);
    }
    if (handler == null) {
      Log.w(TAG, "no handler for " + handlerName);
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        handler.handle(data, TextUtils.isEmpty(callbackId) ? null : new WVJBResponseCallback() {
          @Override
          public void callback(String responseData) {
            JSONObject message = new JSONObject();
            try {
              message.put("responseId", callbackId);
              message.put("responseData", responseData);
            } catch (JSONException e) {
              Log.e(TAG, "response to " + callbackId, e);
              return;
            }
            dispatchMessage(message);
          }
        });
      }
    });
  }

  private void dispatchMessage(JSONObject message) {
    final String javascript = "javascript:WebViewJavascriptBridge._handleMessageFromJava("
        + JSONObject.quote(message.toString()) + ");";
    if (Looper.myLooper() == Looper.getMainLooper()) {
      webView.loadUrl(javascript);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          webView.loadUrl(javascript);
        }
      });
    }
  }
}
