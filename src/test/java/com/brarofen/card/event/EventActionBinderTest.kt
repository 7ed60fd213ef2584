/*
 * Opens an article page whose own list and one related list appear as list cards, and clicks their
 * subscribe buttons. It clicks once while signed out, then again while signed in. The shared
 * AccountManager account decides where the click goes, and it is reset to null at the end so it
 * does not leak out of this test.
 */
package com.brarofen.card.event

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.User
import com.brarofen.page.account.LoginActivity
import com.brarofen.page.article.ArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The list cards an article ends with: their subscribe buttons subscribe their lists, a signed-out reader being sent to sign in first. */
@RunWith(RobolectricTestRunner::class)
class EventActionBinderTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun theListCardsSubscribeTheirListsOnceSignedIn() {
        // context_list_info supplies the article's own list l1. content_html is a JSON array of
        // paragraphs, escaped inside the JSON body.
        server.answer("pool.article.fetchEvent", """{"ok":true,"event":{"type":"article","doc_id":42,
            "context_list_info":{"list_id":"l1","name":"设计"},
            "article":{"title":"一篇文章","doc_id":42,"content_html":"[{\"id\":\"p1\",\"type\":0,\"text\":{\"text\":\"正文\"}}]"}}}""")
        // The related events bring the second list card, l2.
        server.answer("pool.article.relatedEvents", """{"ok":true,"events":[{"type":"list","list_info":{"list_id":"l2","name":"科技"}}]}""")
        server.answer("note.articleAnnotationEvents", """{"ok":true,"events":[]}""")
        server.answer("user.list.subscribe", """{"ok":true}""")
        // Starting signed out makes the first click go to the login screen.
        AccountManager.instance.account.value = null
        val activity = Robolectric.buildActivity(ArticleActivity::class.java,
            ArticleActivity.createIntent(RuntimeEnvironment.getApplication(), 42)).setup().get()
        // the subscribe button of the card of the list named name: the article's own list or the related one
        fun subscribe(name: String): ImageView? {
            // Returns null until the recycler view exists. The list is laid out again on every
            // call because cards arrive as the loads finish.
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view) ?: return null
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 8000)
            // Only laid-out children are searched, and a card is matched by its title text.
            return (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == name }?.findViewById(R.id.action_subscribe)
        }
        // The related list's card is awaited, since it depends on the relatedEvents answer
        // arriving.
        waitFor { subscribe("科技") != null }

        subscribe("设计")!!.performClick()
        // nextStartedActivity pops the login intent, so later starts are read fresh.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        subscribe("设计")!!.performClick()
        subscribe("科技")!!.performClick()
        // Each button's icon switching to ic_done_24px is taken as the sign that its subscribe
        // finished.
        waitFor { listOf("设计", "科技").all { shadowOf(subscribe(it)!!.drawable).createdFromResId == R.drawable.ic_done_24px } }
        // The two subscribe posts may arrive in either order, so their bodies are compared as a
        // set.
        assertEquals(setOf("list_id=l1", "list_id=l2"), server.kept("user.list.subscribe").lines().toSet())
        AccountManager.instance.account.value = null
    }
}
