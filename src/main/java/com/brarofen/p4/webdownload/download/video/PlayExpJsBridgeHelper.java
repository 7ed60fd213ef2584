/*
 * Connects a WebView's JavaScript bridge to native playback code. The constructor wraps the
 * WebView in a WebViewJavascriptBridge and registers one handler per page-to-native message name.
 * Each handler logs the raw data, decodes it with the shared Gson instance, passes it to the
 * matching interface method and answers the page with a zero-error reply. Those methods filter the
 * data and forward it to an optional OnJavascriptCallbackListener, except onMessage, which shows a
 * toast. The js methods go the other way: they turn a PlayExpPlayState into JSON and call a named
 * handler in the page.
 */
package com.brarofen.p4.webdownload.download.video;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.p4.webdownload.model.PlayExpJsVideoInfo;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

public class PlayExpJsBridgeHelper implements PlayExpJsBridgeInterface {

  public static final String LOG_TAG                    = PlayExpJsBridgeHelper.class.getSimpleName();
  private Context            context;
  private WebViewJavascriptBridge bridge;
  /**
   * Null until setOnJavascriptCallbackListener is called. Every dispatch checks for null, so page
   * messages that arrive earlier are only logged and dropped.
   */
  protected OnJavascriptCallbackListener callbackListener;

  public PlayExpJsBridgeHelper(Context c, WebView webView) {
    context = c;
    this.bridge = new WebViewJavascriptBridge(context, webView, new DefaultHandler());
    initCallbacks();
  }
  
  /**
   * Replaces any previous listener. Passing null stops forwarding, but toasts from onMessage still
   * appear because they do not use the listener.
   */
  public void setOnJavascriptCallbackListener(OnJavascriptCallbackListener listener) {
    callbackListener = listener;
  }

  private void initCallbacks() {
    bridge.registerHandler(AND_ON_READY, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_ON_READY, " data :" + data);
        // The ready call is dispatched and answered even when data is empty, unlike the other five
        // handlers.
        onReady();
        if (jsCallback != null) {
          // The reply is error 0 with an empty msg, serialized as {"error":0,"msg":""}, and tells
          // the page the message was received.
          PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
          jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
        }
      }
    });

    bridge.registerHandler(AND_PLAY, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_PLAY, " data:" + data);
        // Empty data skips both the dispatch and the reply, so the page's callback is never
        // invoked for that message.
        if (!TextUtils.isEmpty(data)) {
          PlayExpJsVideoInfo dataModel = WebDownloadUtil.getGson().fromJson(data, PlayExpJsVideoInfo.class);
          play(dataModel);
          if (jsCallback != null) {
            PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
            jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
          }
        }
      }
    });

    bridge.registerHandler(AND_ON_ERROR, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_ON_ERROR, " data:" + data);
        if (!TextUtils.isEmpty(data)) {
          // Page error reports decode into the same shape as the reply type: an error code and a
          // message.
          PlayExpJsCallbackDate dataModel = WebDownloadUtil.getGson().fromJson(data, PlayExpJsCallbackDate.class);
          onError(dataModel);
          if (jsCallback != null) {
            PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
            jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
          }
        }
      }
    });

    bridge.registerHandler(AND_ON_MESSAGE, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_ON_MESSAGE, " data:" + data);
        if (!TextUtils.isEmpty(data)) {
          // The onmessage, onlog and onstagechange handlers all decode into the same single-field
          // PlayExpMessage.
          PlayExpMessage dataModel = WebDownloadUtil.getGson().fromJson(data, PlayExpMessage.class);
          onMessage(dataModel);
          if (jsCallback != null) {
            PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
            jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
          }
        }
      }
    });

    bridge.registerHandler(AND_ON_LOG, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_ON_LOG, " data:" + data);
        if (!TextUtils.isEmpty(data)) {
          PlayExpMessage dataModel = WebDownloadUtil.getGson().fromJson(data, PlayExpMessage.class);
          onLog(dataModel);
          if (jsCallback != null) {
            PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
            jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
          }
        }
      }
    });

    bridge.registerHandler(AND_ON_STAGE_CHANGE, new WebViewJavascriptBridge.WVJBHandler() {

      @Override
      public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        Log.d(LOG_TAG + AND_ON_STAGE_CHANGE, " data:" + data);
        if (!TextUtils.isEmpty(data)) {
          PlayExpMessage dataModel = WebDownloadUtil.getGson().fromJson(data, PlayExpMessage.class);
          onStageChange(dataModel);
          if (jsCallback != null) {
            PlayExpJsCallbackDate callback = new PlayExpJsCallbackDate(0, "");
            jsCallback.callback(WebDownloadUtil.getGson().toJson(callback));
          }
        }
      }
    });
  }

  @Override
  public void onReady() {
    if (callbackListener != null) {
      callbackListener.onReady();
    }
  }

  @Override
  public void play(PlayExpJsVideoInfo dataModel) {
    // The listener may veto playback. If onPreparePlay returns false, the method stops before the
    // null and empty checks, so neither onNullVideoInfo nor onPlay fires.
    if (callbackListener != null) {
      if (!callbackListener.onPreparePlay()){
        return;
      }
    }
    // A null model is reported to the listener. A model whose videos list is empty per
    // CollectionUtils is ignored without any callback.
    if (dataModel == null) {
      if (callbackListener != null) {
        callbackListener.onNullVideoInfo();
      }
    } else {
      if (!CollectionUtils.isEmpty(dataModel.videos)) {
        if (callbackListener != null) {
          callbackListener.onPlay(dataModel);
        }
      }
    }
  }

  @Override
  public void onError(PlayExpJsCallbackDate dataModel) {
    if (callbackListener != null) {
      // Forwards msg and error as given, without the empty-msg filter that onLog and onStageChange
      // apply.
      callbackListener.onError(dataModel.msg, dataModel.error);
    }
  }

  @Override
  public void onLog(PlayExpMessage dataModel) {
    // Null models and empty messages are dropped before reaching the listener; onStageChange
    // applies the same filter.
    if (dataModel != null && !TextUtils.isEmpty(dataModel.msg)) {
      if (callbackListener != null) {
        callbackListener.onLog(dataModel.msg);
      }
    }
  }

  @Override
  public void onStageChange(PlayExpMessage dataModel) {
    if (dataModel != null && !TextUtils.isEmpty(dataModel.msg)) {
      if (callbackListener != null) {
        callbackListener.onStageChange(dataModel.msg);
      }
    }
  }

  @Override
  public void onMessage(PlayExpMessage dataModel) {
    if (dataModel != null && !TextUtils.isEmpty(dataModel.msg)) {
      // Shown with the helper's context whether or not a listener is set.
      Toast.makeText(context, dataModel.msg, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void jsOnError(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    // Gson writes the state's package-private fields. For example, new PlayExpPlayState(30, 60,
    // 120) is sent as {"played":30,"buffered":60,"duration":120}, and every js method below
    // serializes the same way.
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_ERROR, data, responseCallback);
  }

  @Override
  public void jsOnPlay(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_PLAY, data, responseCallback);
  }

  @Override
  public void jsOnPause(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_PAUSE, data, responseCallback);
  }

  @Override
  public void jsOnEnded(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_ENDED, data, responseCallback);
  }

  @Override
  public void jsOnProgressChange(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_PROGRESS_CHANGE, data, responseCallback);
  }

  @Override
  public void jsOnBufferChange(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_ON_BUFFER_CHANGE, data, responseCallback);
  }

  @Override
  public void jsLoadAllVideos(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
    String data = WebDownloadUtil.getGson().toJson(stateArguments);
    bridge.callHandler(JS_LOAD_ALL_VIDEOS, data, responseCallback);
  }

  /**
   * Given to the bridge constructor alongside the named handlers. It logs whatever data it
   * receives and answers with a fixed text reply rather than JSON.
   */
  private class DefaultHandler implements WebViewJavascriptBridge.WVJBHandler {

    @Override
    public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
      Log.d(LOG_TAG, "Received message from javascript: " + data);
      if (jsCallback != null) {
        jsCallback.callback("Java said:Right back atcha");
      }
    }
  }

  /**
   * Receives filtered page events. onPreparePlay is asked on every non-empty play message, and
   * onPlay only gets models with a non-empty videos list.
   */
  public interface OnJavascriptCallbackListener {
    public void onReady();
    
    public boolean onPreparePlay();//如果返回false取消接下来的所有处理
    
    public void onPlay(PlayExpJsVideoInfo info);
    
    /**
     * Called when the play data decodes to null, but not when the video list is empty.
     */
    public void onNullVideoInfo();

    public void onError(String msg, int error);

    public void onLog(String msg);

    public void onStageChange(String msg);
  }
}
