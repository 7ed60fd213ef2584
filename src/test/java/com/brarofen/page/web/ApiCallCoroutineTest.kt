/*
 * Runs ApiCallCoroutine and the web page's JavaScript bridge against a canned web.call answer and
 * checks what the web screen does with the result. An article in the answer starts ArticleActivity
 * with its id and finishes the screen. With no answer set, the error view shows and the screen
 * stays open. The last test checks that a page from another host gets no bridge.
 */
package com.brarofen.page.web

import android.view.View
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.article.ArticleActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import android.webkit.WebView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A web page's API call: the server's new article opens in the reader; a failed call shows the error. */
@RunWith(RobolectricTestRunner::class)
class ApiCallCoroutineTest {
    @get:Rule
    val server = ReaderServer()

    // the path is the test's own: the tree names no endpoint for the page's calls
    private fun call(): WebActivity {
        // No intent is given; the activity only hosts the views the call updates.
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val call = ApiCallCoroutine(PoolContext(activity), ApiRequest.builder("/v2/web.call").build(), activity)
        // Started without waiting, so each test polls for the outcome.
        GlobalScope.launch(Pool.UI) { call.invokeSuspend() }
        return activity
    }

    @Test
    fun theServersArticleOpensInTheReader() {
        server.answer("web.call", """{"ok":true,"article":{"article_id":"42"}}""")
        val activity = call()
        waitFor { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component?.className)
        // The loading view is hidden once the call has finished.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun aFailedCallShowsTheError() {
        // No answer is set for web.call here, and the error view is expected to appear.
        val activity = call()
        waitFor { activity.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        // A failed call keeps the page open.
        assertTrue(!activity.isFinishing)
    }

    private fun page(url: String): WebActivity = Robolectric.buildActivity(WebActivity::class.java,
        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))).setup().get()

    @Test
    fun aHybridPagesApiCallOpensItsArticle() {
        server.answer("web.call", """{"ok":true,"article":{"article_id":"42"}}""")
        val activity = page("https://mix.newsreader.example/vote")
        // The bridge is registered under the JavaScript name app.
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("app") as WebActivity.Bridge
        // The bridge takes a path, a method and a null body, and returns true for this page; the
        // article opens later.
        assertTrue(bridge.callApi("/v2/web.call", "GET", null))
        waitFor { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component?.className)
        // article_id 42 from the answer reaches the reader as the long extra id.
        assertEquals(42L, started.getLongExtra("id", 0))
    }

    @Test
    fun aPageOfAnotherHostGetsNoBridge() {
        val activity = page("https://elsewhere.example/newsreader")
        // A host other than the hybrid one gets no app interface at all.
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("app"))
    }
}
