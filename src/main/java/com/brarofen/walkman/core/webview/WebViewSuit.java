/*
 * Drives one JavaScript-enabled WebView through a small page-load state machine and forwards
 * playback commands to a WebViewPlayerController bound to that view through a JavaScript bridge.
 * open() resets the suit, records the URL and listener, marks it LOADING and loads the page. When
 * that page finishes while still LOADING, the suit becomes READY, injects the audio script from
 * JsIntercepter and asks the player to load. A load error instead moves the suit to ERROR and
 * reports a JSON return model to the listener.
 */
package com.brarofen.walkman.core.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.google.gson.Gson;

import internal.WebViewPlayerController;

public class WebViewSuit {

    /**
     * Package-visible so the separate chrome client class logs under the same tag.
     */
    static final String TAG = WebViewSuit.class.getSimpleName();

    public enum WebViewSuitState {
        IDLE, READY, LOADING, ERROR
    }

    public enum ErrorType {
        HTTP_ERROR, JS_ERROR, IO_ERROR, NETWORK_ERROR, MEDIA_PLAYER__ERROR, READY_TIMEOUT_ERROR, IN_BLACK_LIST_ERROR, PROXY_ERROR
    }

    private static final String[] SCHEMES = { "http://", "https://" };

    private WebView webView;
    private WebViewJavascriptBridge.WVJBResponseCallback listener;
    private WebViewPlayerController player;

    private StringBuffer url;
    private StringBuffer content;

    /**
     * IDLE after construction or reset, LOADING after open, READY once the page finishes, ERROR
     * after a load error.
     */
    private WebViewSuitState state;

    public WebViewSuit(Context context) {
        url = new StringBuffer();
        content = new StringBuffer();
        state = WebViewSuitState.IDLE;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Once the page opened has loaded, the audio script goes into it and the page is asked
             * for its audio.
             */
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Finishes that arrive while not LOADING, such as a second finish after READY or
                // one after an error, are skipped, so the script goes in and load() is requested
                // at most once per open.
                if (state != WebViewSuitState.LOADING) {
                    return;
                }
                state = WebViewSuitState.READY;
                String audioJavascript = JsIntercepter.getInstance().getAudioJavascript();
                // An empty script is not injected, but load() is still requested.
                if (!TextUtils.isEmpty(audioJavascript)) {
                    view.loadUrl("javascript:" + audioJavascript);
                }
                load();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Moving to ERROR also makes any later page finish for this load be ignored.
                state = WebViewSuitState.ERROR;
                if (listener != null) {
                    // An error code c with description "timeout" is sent as the JSON
                    // {"error":c,"msg":"HTTP_ERROR timeout"}.
                    listener.callback(new Gson().toJson(new WalkmanJsInterface.WalkmanJsReturnModel(
                            errorCode, ErrorType.HTTP_ERROR.name() + " " + description)));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (GlobalConfig.isDebug()) {
                    Toast.makeText(GlobalConfig.getAppContext(), message, Toast.LENGTH_SHORT).show();
                }
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (GlobalConfig.isDebug()) {
                    Log.d(WebViewSuit.TAG, "onConsoleMessage: " + consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }

        });
        // The player's bridge is built on this same WebView, so its commands reach the page that
        // open() loads.
        player = new WebViewPlayerController(new WebViewJavascriptBridge(context, webView, null));
    }

    /**
     * Opens a page; its script's answers, and a failure to load it, go to the listener.
     */
    public void open(String pageUrl, WebViewJavascriptBridge.WVJBResponseCallback listener) {
        // Resetting first clears the previous URL and blanks the view, so url then holds only this
        // page's address.
        reset();
        this.url.append(pageUrl);
        this.listener = listener;
        // State is set before loadUrl so that the finish callback for this page sees LOADING.
        state = WebViewSuitState.LOADING;
        webView.loadUrl(pageUrl);
    }

    public void release() {
        // Detaches the view from its parent layout, if it has one, before destroying it; any
        // failure along the way is swallowed.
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
     * Clears the buffers and returns to IDLE before touching the view, so these still happen if
     * stopping or blanking throws a NullPointerException, which is ignored.
     */
    public void reset() {
        url.delete(0, url.length());
        content.delete(0, content.length());
        state = WebViewSuitState.IDLE;
        try {
            getWebView().stopLoading();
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
     * Each playback call passes the listener from the latest open(), which is null if open() was
     * never called.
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
