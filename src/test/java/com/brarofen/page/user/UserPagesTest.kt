/*
 * Walks from a list screen to a user page and on to a follow list. Each screen is built from the
 * intent the previous one started, and the server answers each screen's events call. The helpers
 * carry the flow: open builds an activity from an intent's component, cards waits for a count of
 * items and lays the list out, and started waits for and takes the next started intent. A refused
 * follow is checked to leave the button's text unchanged and to show the server's message.
 */
package com.brarofen.page.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.page.account.UserFollowListActivity
import com.brarofen.page.list.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A list's user card opens the user page (its meta and subscriptions); the page's counts open the follow lists; a refused follow tells why. */
@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * The activity class is looked up from the intent's component name, so any started intent can
     * be opened as the next screen.
     */
    private fun <T : Activity> open(intent: Intent): T =
        @Suppress("UNCHECKED_CAST")
        (Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get())

    /** The card views of the page's list once it holds count cards. */
    private fun cards(activity: Activity, count: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == count }
        // Exact width with a height of at most 4000 lets every item be laid out, so each position
        // up to count gets a holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun started(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Takes the intent off the queue, so a later call waits for a newer start.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Fields shared by every user object below; they are wrapped in braces where used.
     */
    private val user = """"uid":7,"name":"阿七","open_type":"public","followee_count":3,"follower_count":1200,"subscribed_number":2"""

    private fun userPage(): UserActivity {
        // List m9 holds a single user card.
        server.answer("list.events", """{"ok":true,"events":[{"type":"user","user":{$user}}]}""")
        // The user page gets two events: a meta card and a subscription card with two starred
        // lists.
        server.answer("user.profile.events", """{"ok":true,"events":[
            {"type":"userMeta","user_note_info":{"user":{$user}}},
            {"type":"userSubscription","user_note_info":{"user":{$user},"star_lists_info":[{"list_id":"m1","name":"科技"},{"list_id":"m2","name":"读书"}]}}]}""")
        val list = open<ListActivity>(ListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), "m9"))
        cards(list, 1)[0].performClick()
        val intent = started(list)
        assertEquals(UserActivity::class.java.name, intent.component?.className)
        return open(intent)
    }

    @Test
    fun aUserCardOpensTheUserPageWithItsMetaAndSubscriptions() {
        // The user page shows exactly two cards, meta first and subscriptions second.
        val (meta, subscriptions) = cards(userPage(), 2)
        assertEquals("阿七", meta.findViewById<TextView>(R.id.name).text.toString())
        // followee_count 3 is shown as 关注了 3 人.
        assertEquals("关注了 3 人", meta.findViewById<TextView>(R.id.followee_info).text.toString())
        // subscribed_number 2 fills the count; the double space is part of the expected text.
        assertEquals("共订阅 2  个，其中加星了这些", subscriptions.findViewById<TextView>(R.id.user_star_info).text.toString())
        // One child per entry of star_lists_info.
        assertEquals(2, subscriptions.findViewById<android.view.ViewGroup>(R.id.user_star_list).childCount)
    }

    @Test
    fun theCountsOpenTheFollowLists() {
        val page = userPage()
        val meta = cards(page, 2)[0]
        // Tapping the follower count starts the follow list with page_type follower.
        meta.findViewById<View>(R.id.follower_info).performClick()
        val intent = started(page)
        assertEquals("follower", intent.getStringExtra("page_type"))
        // Set before the follow list screen is built; that screen then shows its two users in
        // order.
        server.answer("user.follow.events", """{"ok":true,"events":[{"type":"user","user":{"uid":8,"name":"小八"}},{"type":"user","user":{"uid":9,"name":"小九"}}]}""")
        val follows = open<UserFollowListActivity>(intent)
        val rows = cards(follows, 2)
        assertEquals("小九", rows[1].findViewById<TextView>(R.id.user_name).text.toString())
    }

    @Test
    fun aRefusedFollowShowsTheServersMessage() {
        // ok is false with an error message, so the follow is refused.
        server.answer("user.follow", """{"ok":false,"error":{"type":"refused","message":"关注的人已达上限"}}""")
        val follow = cards(userPage(), 2)[0].findViewById<TextView>(R.id.action_follow)
        val before = follow.text.toString()
        follow.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "关注的人已达上限" }
        // The button keeps its earlier text after the refusal.
        assertEquals(before, follow.text.toString())
    }
}
