/*
 * Opens the topic screen for topic 5 against canned community.topic answers and checks the cards
 * its list builds. It then votes through the vote card and reads the updated count. A second test
 * binds an article's dynamic card whose element only names topic 5 and waits for that card to load
 * and show the topic's title. The row helper measures and lays out the list before each lookup, so
 * view holders exist for the bound positions.
 */
package com.brarofen.page.topic

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardAdapter
import com.brarofen.model.User
import com.brarofen.page.article.raml.ArticleDynamicCard
import com.brarofen.page.topic.card.TopicCoverCard
import com.brarofen.page.topic.card.TopicVoteCard
import com.brarofen.raml.model.HCard
import com.brarofen.raml.model.HElement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The topic screen shows the topic's events as cover and vote cards; an article's topic card loads its topic. */
@RunWith(RobolectricTestRunner::class)
class TopicActivityTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * A topic with two options, 甲 and 乙, and no participants yet. It serves both as the cover
     * event's topic and as the topic event's.
     */
    private val topic = """{"id":5,"type":2,"title":"选哪个","content":"","cover":"","role":"","positive":"","negative":"","participant_users":[],
        "options":[{"id":1,"content":"甲","participant_users":[]},{"id":2,"content":"乙","participant_users":[]}]}"""

    @Test
    fun topicShowsItsCardsAndAVoteMovesTheCounts() {
        // Signs in, so the vote goes to the server rather than to login.
        AccountManager.instance.account.value = AccountInfo("token", User(uid = 7))
        server.answer("community.topic.events", """{"ok":true,"events":[{"type":"cover","topic":$topic},{"type":"topic","topic":$topic}]}""")
        server.answer("community.topic.vote", """{"ok":true}""")
        val activity = Robolectric.buildActivity(TopicActivity::class.java,
            TopicActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Lays the list out at 1080 by 1920 before each lookup; it returns null while a position
        // has no holder yet.
        fun row(position: Int): CardAdapter.CardViewHolder<*>? {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(position) as CardAdapter.CardViewHolder<*>?
        }
        // Both events have loaded once row 1 has a holder.
        waitFor { row(1) != null }
        // Event order sets card order: the cover event first, the topic event second.
        assertEquals(listOf(TopicCoverCard::class.java, TopicVoteCard::class.java), (0..1).map { row(it)!!.card.javaClass })

        // Votes for 乙, the second child of the vote items.
        row(1)!!.itemView.findViewById<LinearLayout>(R.id.vote_items).getChildAt(1).performClick()
        // Before voting, an option is a plain TextView, as TopicCardsTest checks. After the vote
        // it is a group with a meta text, so the wait below checks both.
        val meta = { (row(1)!!.itemView.findViewById<LinearLayout>(R.id.vote_items).getChildAt(1) as ViewGroup)
            .findViewById<TextView>(R.id.meta)?.text?.toString() }
        waitFor { row(1)!!.itemView.findViewById<LinearLayout>(R.id.vote_items).getChildAt(1) is ViewGroup && meta() != null }
        // One voter out of one gives 100% for the chosen option.
        assertEquals("1 人 · 100%", meta())
    }

    @Test
    fun anArticlesTopicCardWithoutItsTopicLoadsIt() {
        // Only the cover event is served, still carrying topic 5's title 选哪个 that the card is
        // checked for.
        server.answer("community.topic.events", """{"ok":true,"events":[{"type":"cover","topic":$topic}]}""")
        val activity = Robolectric.buildActivity(TopicActivity::class.java,
            TopicActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get()
        // The FrameLayout only supplies the activity as context for the card's views.
        val card = ArticleDynamicCard(FrameLayout(activity), null)
        // The element gives only the card's id and type topic, with no topic data, so the card has
        // to load topic 5 itself.
        card.bind(card.containerView, HElement(id = "c1", type = 13, card = HCard(id = 5, type = "topic")), 0)
        val shown = card.containerView as ViewGroup
        // The loaded topic's view becomes the container's only child.
        waitFor { shown.childCount == 1 }
        assertEquals("选哪个", shown.getChildAt(0).findViewById<TextView>(ViewIds.title).text.toString())
    }
}
