package com.brarofen.card.event

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardAdapter
import com.brarofen.page.account.OnboardActivity
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A list page's jumbotron shows its tip, and its subscribe action opens the onboarding's subscriptions. */
@RunWith(RobolectricTestRunner::class)
class JumbotronCompactCardTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun theSubscribeActionOpensOnboarding() {
        server.answer("list.events", """{"ok":true,"events":[
            {"type":"jumbotron","jumbotron":{"tip":"订阅更多","action_type":1}},
            {"type":"article","article":{"title":"早报","doc_id":1}}]}""")
        val activity = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newIntent(RuntimeEnvironment.getApplication(), "m1")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 2 }
        list.layout(0, 0, 1080, 4000)
        val holder = list.findViewHolderForAdapterPosition(0) as CardAdapter.CardViewHolder<*>
        assertEquals(JumbotronCompactCard::class.java, holder.card.javaClass)
        assertEquals("订阅更多", holder.itemView.findViewById<TextView>(R.id.tip).text.toString())
        val action = holder.itemView.findViewById<TextView>(R.id.action_main)
        assertEquals("前往订阅", action.text.toString())

        action.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(OnboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
