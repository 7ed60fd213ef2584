package com.brarofen.widget.webview

/**
 * A screen part showing a web page, which takes the back press to go back in the page first.
 */
interface WebViewContext {
    /**
     * True when the page went back, so the press is used up.
     */
    fun onBackPressed(): Boolean
}
