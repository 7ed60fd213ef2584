package com.brarofen.widget.webview

import android.content.Context
import android.webkit.WebView

/**
 * Loads the web engine ahead of the first page, so web pages open without the start-up wait.
 */
object WebViewBridge {
    private var preloaded: WebView? = null

    fun preload(context: Context) {
        if (preloaded == null) {
            preloaded = WebView(context.applicationContext)
        }
    }
}

fun String.isHostByQingmang():Boolean{
    return this.contains("newsreader.example") || this.contains("pages-host.example")
}

fun String.isHybrid():Boolean{
    return this.contains("mix.newsreader.example")
}
