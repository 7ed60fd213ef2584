/*
 * Opens a list page whose events come from the server rule, then clicks each article card and one
 * card's source row. For each click it reads which activity was started and with which extras.
 */
package com.brarofen.card.event

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.article.ArticleActivity
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An article card of a list page opens its article; its source row opens the source's list. */
@RunWith(RobolectricTestRunner::class)
class ArticleGrandeCardTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun aCardOpensItsArticleAndItsSourceRowTheSourcesList() {
        // Only the first event's original list info carries a list id. Only the first card's
        // source row is clicked below.
        server.answer("list.events", """{"ok":true,"events":[
            {"type":"article","article":{"title":"早报","doc_id":1},"original_list_info":{"name":"科技","list_id":"m2"}},
            {"type":"article","article":{"title":"晚报","doc_id":2},"original_list_info":{"name":"读书"}}]}""")
        val page = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newIntent(RuntimeEnvironment.getApplication(), "m1")).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter fills asynchronously, so the count is awaited before laying out.
        waitFor { list.adapter?.itemCount == 2 }
        // Measuring and laying out by hand gives the list view holders for both positions. Without
        // this, findViewHolderForAdapterPosition would return null and the !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        val cards = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Waits until a start has been recorded, then pops it, so each call consumes exactly one
        // started intent.
        val started = {
            waitFor { shadowOf(page).peekNextStartedActivity() != null }
            shadowOf(page).nextStartedActivity
        }
        for ((i, card) in cards.withIndex()) {
            card.performClick()
            val article = started()
            assertEquals(ArticleActivity::class.java.name, article.component?.className)
            // Card i carries doc_id i + 1 (card 0 is 1, card 1 is 2). The extra is read as a long,
            // hence 1L.
            assertEquals(i + 1L, article.getLongExtra("id", 0))
        }
        cards[0].findViewById<View>(R.id.from).performClick()
        assertEquals("m2", started().getStringExtra(ListActivity.EXTRA_LIST_ID))
    }
}
