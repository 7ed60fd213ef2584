package internal;

import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;

/**
 * Drives the player of a web page through the page's script: each command is a handler of the
 * page's bridge, whose answer goes to the callback. Times are in milliseconds.
 */
public class WebViewPlayerController {

  private final WebViewJavascriptBridge bridge;

  public WebViewPlayerController(WebViewJavascriptBridge bridge) {
    this.bridge = bridge;
  }

  public void seek(long time, WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("seek", String.valueOf(time), callback);
  }

  // the page answers the audio it holds
  public void load(WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("load", null, callback);
  }

  public void start(WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("start", null, callback);
  }

  public void stop(WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("stop", null, callback);
  }

  public void prepare(long time, WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("prepare", String.valueOf(time), callback);
  }

  public void play(long time, WebViewJavascriptBridge.WVJBResponseCallback callback) {
    bridge.callHandler("play", String.valueOf(time), callback);
  }
}
