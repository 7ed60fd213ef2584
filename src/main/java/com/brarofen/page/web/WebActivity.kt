package com.brarofen.page.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R

/**
 * Shows the web page of its intent's data; a call the page makes to the API
 * (ApiCallCoroutine) shows the progress until it is answered, and its error if it fails.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        intent.dataString?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    fun hideProgress() {
        findViewById<View>(R.id.loading).visibility = View.GONE
    }

    fun showError() {
        findViewById<View>(R.id.error).visibility = View.VISIBLE
    }
}
