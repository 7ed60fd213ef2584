/*
 * Opens a list page with one article card and marks it through MarkableCardAction. The mark is
 * visible in MarkStore at once, and the form sent to the server is read back afterwards.
 */
package com.brarofen.card.event

import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.api.buildUrl
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Marking a card of a list page marks its article in the store and tells the server. */
@RunWith(RobolectricTestRunner::class)
class MarkableCardActionTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun markingAListPageCardSendsTheMark() {
        server.answer("list.events", """{"ok":true,"events":[
            {"type":"article","doc_id":71,"context_list_info":{"list_id":"m1"},"article":{"title":"早报","doc_id":71}}]}""")
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newIntent(context, "m1")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 1 }
        // Requests the mark method through the app's own client and URL builder. The assertions
        // expect the reply body to be the form the mark posted.
        val sent = { OnlineApiConfig.client.newCall(okhttp3.Request.Builder()
            .url(buildUrl(ApiRequest.builder("/v2/user.mark.set").build())).build()).execute().body!!.string() }

        // onItemMark returns true, and MarkStore already holds the mark with no waiting, so the
        // store is updated before the server is told.
        assertTrue(MarkableCardAction(list, activity).onItemMark(0))
        assertTrue(MarkStore.instance.get(71))
        // The post goes out later, so the reply is polled until it matches.
        waitFor { sent() == "doc_id=71&mark=true&list_id=m1" }
        assertEquals("doc_id=71&mark=true&list_id=m1", sent())
    }
}
