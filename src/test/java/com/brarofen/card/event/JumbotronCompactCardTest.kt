/*
 * Signs a reader in, then opens a list page whose first event is a jumbotron and checks the card's
 * tip and action label. Clicking the action starts the onboarding screen; that screen is then run
 * with the same intent. Its picks end it on the launcher and send one subscribe per picked list
 * and a follow for the picked user.
 */
package com.brarofen.card.event

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardAdapter
import com.brarofen.account.AccountManager
import com.brarofen.page.account.OnboardActivity
import com.brarofen.page.account.onboardingOfTwoListsAndAUser
import com.brarofen.page.account.pickTwoListsAndAUser
import com.brarofen.page.account.sessionOf
import com.brarofen.page.base.LauncherActivity
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A list page's jumbotron shows its tip, and its subscribe action opens the onboarding, whose picks a signed-in reader subscribes. */
@RunWith(RobolectricTestRunner::class)
class JumbotronCompactCardTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun theSubscribeActionOpensOnboarding() {
        // The jumbotron event comes first, so its card sits at adapter position 0.
        server.answer("list.events", """{"ok":true,"events":[
            {"type":"jumbotron","jumbotron":{"tip":"订阅更多","action_type":1}},
            {"type":"article","article":{"title":"早报","doc_id":1}}]}""")
        // The account is set before the page opens, so the onboarding later treats the reader as
        // signed in.
        AccountManager.instance.account.value = server.sessionOf("13800000000", "1234")
        val activity = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newIntent(RuntimeEnvironment.getApplication(), "m1")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 2 }
        // Layout alone is enough here to give position 0 a holder.
        list.layout(0, 0, 1080, 4000)
        // The cast to CardViewHolder exposes the card object behind the holder.
        val holder = list.findViewHolderForAdapterPosition(0) as CardAdapter.CardViewHolder<*>
        assertEquals(JumbotronCompactCard::class.java, holder.card.javaClass)
        assertEquals("订阅更多", holder.itemView.findViewById<TextView>(R.id.tip).text.toString())
        val action = holder.itemView.findViewById<TextView>(R.id.action_main)
        // The action label is fixed text, independent of the tip.
        assertEquals("前往订阅", action.text.toString())

        action.performClick()
        // Waits for the click's start, then pops the intent, which is reused to build the
        // onboarding screen.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OnboardActivity::class.java.name, started.component?.className)

        // a signed-in reader's picks there are subscribed and followed as it ends on the index
        server.onboardingOfTwoListsAndAUser()
        val onboard = Robolectric.buildActivity(OnboardActivity::class.java, started).setup().get()
        onboard.pickTwoListsAndAUser()
        // Picking finishes the onboarding screen before the launcher start is read.
        waitFor { onboard.isFinishing }
        assertEquals(LauncherActivity::class.java.name, shadowOf(onboard).nextStartedActivity.component?.className)
        // The posts go out asynchronously and in either order, so they are awaited and compared as
        // a set.
        waitFor { server.kept("user.list.subscribe").lines().toSet() == setOf("list_id=3", "list_id=4") }
        waitFor { server.kept("user.follow") == "uid=5&follow=true" }
    }
}
