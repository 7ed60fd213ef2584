/*
 * Chrome client that answers page alerts and console messages, showing alerts as a toast and
 * logging console output only when the global debug flag is on.
 */
package com.brarofen.walkman.core.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;

class WebViewSuit$2 extends WebChromeClient {

    final WebViewSuit suit;

    WebViewSuit$2(WebViewSuit suit) {
        this.suit = suit;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (GlobalConfig.isDebug()) {
            Toast.makeText(GlobalConfig.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
        // Confirming the result lets the script's alert call return, and returning true keeps the
        // WebView from showing its own dialog.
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

}
