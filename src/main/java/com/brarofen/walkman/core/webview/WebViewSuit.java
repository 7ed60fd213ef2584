package com.brarofen.walkman.core.webview;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;

import internal.WebViewPlayerController;

public class WebViewSuit {

    static final String TAG = WebViewSuit.class.getSimpleName();

    public enum WebViewSuitState {
        IDLE, READY, LOADING, ERROR
    }

    public enum ErrorType {
        HTTP_ERROR, JS_ERROR, IO_ERROR, NETWORK_ERROR, MEDIA_PLAYER__ERROR, READY_TIMEOUT_ERROR, IN_BLACK_LIST_ERROR, PROXY_ERROR
    }

    private static final String[] SCHEMES = { "http://", "https://" };

    private WebView webView;
    private WebViewJavascriptBridge.Callback listener;
    private WebViewPlayerController player;

    private StringBuffer url;
    private StringBuffer content;

    private WebViewSuitState state;

    /**
     * Detaches the view from its parent before destroy(). Any Throwable is swallowed, a null
     * WebView included, so release never throws.
     */
    public void release() {
        try {
            ViewParent parent = getWebView().getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(getWebView());
            }
            getWebView().destroy();
        } catch (Throwable tr) {
            // ignored
        }
    }

    /**
     * The buffers and state are reset before the WebView is touched, so a null WebView, whose
     * NullPointerException is ignored, still leaves the suit IDLE.
     */
    public void reset() {
        url.delete(0, url.length());
        content.delete(0, content.length());
        state = WebViewSuitState.IDLE;
        try {
            getWebView().stopLoading();
            // Loading about:blank replaces the current page, so the old page is unloaded.
            getWebView().loadUrl("about:blank");
        } catch (NullPointerException e) {
            // ignored
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url.toString();
    }

    public String getContent() {
        return content.toString();
    }

    /**
     * Every player command passes the same bridge callback held in listener.
     */
    public void seek(long time) {
        player.seek(time, listener);
    }

    public void load() {
        player.load(listener);
    }

    public void start() {
        player.start(listener);
    }

    public void stop() {
        player.stop(listener);
    }

    public void prepare(long time) {
        player.prepare(time, listener);
    }

    public void play(long time) {
        player.play(time, listener);
    }

}
