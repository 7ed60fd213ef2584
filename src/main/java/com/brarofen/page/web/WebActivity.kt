package com.brarofen.page.web

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.widget.webview.WebViewStorageManager
import com.brarofen.widget.webview.isHostByQingmang
import com.brarofen.widget.webview.isHybrid
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows the web page of its intent's data. A page of the reader's own hosts (isHostByQingmang) gets
 * the JS interface `app`: its storage (WebViewStorageManager) and, on a hybrid page (isHybrid), API
 * calls (ApiCallCoroutine), which show the progress until answered, then open the article the
 * server answers or show the error.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = hideProgress()

            @Suppress("OverridingDeprecatedMember", "DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null && url.isHostByQingmang()) {
                    view.addJavascriptInterface(Bridge(url.isHybrid()), "app")
                } else {
                    view.removeJavascriptInterface("app")
                }
                return false
            }
        }
        val url = intent.dataString
        if (url != null && url.isHostByQingmang()) {
            webView.settings.javaScriptEnabled = true
            webView.addJavascriptInterface(Bridge(url.isHybrid()), "app")
        }
        url?.let { webView.loadUrl(it) }
    }

    fun hideProgress() {
        findViewById<View>(R.id.loading).visibility = View.GONE
    }

    fun showError() {
        findViewById<View>(R.id.error).visibility = View.VISIBLE
    }

    /** What the page's script may call (on the web view's own thread). */
    inner class Bridge(private val hybrid: Boolean) {
        @JavascriptInterface
        fun saveToStorage(key: String, value: String) = WebViewStorageManager.saveToStorage(this@WebActivity, key, value)

        @JavascriptInterface
        fun getStorageValue(key: String): String? = WebViewStorageManager.getStorageValue(this@WebActivity, key)

        @JavascriptInterface
        fun removeStorageKey(key: String) = WebViewStorageManager.removeStorageKey(this@WebActivity, key)

        @JavascriptInterface
        fun cleanStorage() = WebViewStorageManager.cleanStorage(this@WebActivity)

        /** Calls the API at path (a GET, or a POST of params, a JSON object of strings); false on a page that is no hybrid page. */
        @JavascriptInterface
        fun callApi(path: String, method: String, params: String?): Boolean {
            if (!hybrid) return false
            val request = ApiRequest.Builder(path).apply {
                this.method = if (method.equals("POST", true)) Method.POST else Method.GET
                this.params = params?.let {
                    @Suppress("UNCHECKED_CAST")
                    ApiResult.jsonParser.fromJson(it, Map::class.java) as Map<String, String>
                }
            }.build()
            GlobalScope.launch(Pool.UI) {
                findViewById<View>(R.id.loading).visibility = View.VISIBLE
                findViewById<View>(R.id.error).visibility = View.GONE
                ApiCallCoroutine(PoolContext(this@WebActivity), request, this@WebActivity).invokeSuspend()
            }
            return true
        }
    }
}
