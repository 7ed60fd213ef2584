/*
 * Hosts IndexFragment in a bare FragmentActivity and checks its pages list against canned
 * user.index.events replies. Rows show a list's name or an article's title in server order. A
 * failed request puts its message in the list's empty view. A list row opens ListActivity, whose
 * RecyclerView is fed by list.events.
 */
package com.brarofen.page.index

import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.card.CardAdapter
import com.brarofen.card.event.ArticleGrandeCard
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The index lists the user's pages as the stand-in server answers them, and tells a failure. */
@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * commitNow attaches the fragment synchronously, so requireView returns its view immediately
     * instead of throwing.
     */
    private fun showIndex(): ListView {
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val index = IndexFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, index).commitNow()
        return index.requireView().findViewById(R.id.pages)
    }

    @Test
    fun listsThePagesFromTheServer() {
        server.answer("user.index.events",
            """{"ok":true,"events":[{"type":"list","list_info":{"name":"科技"}},{"type":"article","article":{"title":"早报"}}]}""")
        val pages = showIndex()
        // Pages load asynchronously; two rows means both events were mapped, one list and one
        // article.
        waitFor { pages.adapter?.count == 2 }
        assertEquals("科技", pages.adapter.getItem(0))
        assertEquals("早报", pages.adapter.getItem(1))
    }

    @Test
    fun aFailedRequestShowsItsError() {
        // With no answer registered for user.index.events, the test expects the request to fail
        // and the empty view to show the failure text.
        val pages = showIndex()
        val empty = pages.emptyView as android.widget.TextView
        waitFor { empty.text.toString() == "无法访问服务" }
    }

    @Test
    fun aListRowOpensItsListPageWithItsArticles() {
        server.answer("user.index.events", """{"ok":true,"events":[{"type":"list","list_info":{"name":"科技","list_id":"m1"}}]}""")
        server.answer("list.events", """{"ok":true,"events":[
            {"type":"article","article":{"title":"早报","doc_id":1}},{"type":"article","article":{"title":"晚报","doc_id":2}}]}""")
        val pages = showIndex()
        waitFor { pages.adapter?.count == 1 }
        // A click at position 0 on the only row, the list with list_id m1.
        pages.performItemClick(null, 0, 0)
        val activity = pages.context as android.app.Activity
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ListActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(ListActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 2 }
        // A RecyclerView only binds holders for laid-out positions, so without this layout
        // findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1080, 4000)
        // Position 1 is the second article, doc_id 2, which must be rendered as an
        // ArticleGrandeCard.
        assertEquals(ArticleGrandeCard::class.java, (list.findViewHolderForAdapterPosition(1) as CardAdapter.CardViewHolder<*>).card.javaClass)
    }
}
