/*
 * Binds topic cards directly and clicks their controls, checking the effect of the vote and choice
 * requests on the Topic model and on the card holder. The holder records every key and event the
 * cards report into heard, which the vote test reads back. Sign-in state is set per test through
 * the shared account value, because a signed-out vote leads to login instead of the server.
 */
package com.brarofen.page.topic

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Topic
import com.brarofen.model.User
import com.brarofen.model.VoteOption
import com.brarofen.page.account.LoginActivity
import com.brarofen.page.topic.card.TopicCardFactory
import com.brarofen.page.topic.card.TopicChoiceCard
import com.brarofen.page.topic.card.TopicVoteCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A topic's cards in the topic screen: a vote topic shows its options and votes through the server. */
@RunWith(RobolectricTestRunner::class)
class TopicCardsTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * Collects, in order, what the cards report through the holder.
     */
    private val heard = mutableListOf<Pair<String, Event?>>()
    private val holder = CardHolder<Event> { key, event -> heard.add(key to event) }

    /**
     * A FrameLayout whose context is a started TopicActivity, so cards get an activity context.
     */
    private fun parent() = FrameLayout(
        Robolectric.buildActivity(TopicActivity::class.java,
            TopicActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get())

    private fun signIn(signedIn: Boolean) {
        // The account value is process-wide, so each test sets it explicitly instead of inheriting
        // it from the previous test.
        AccountManager.instance.account.value = if (signedIn) AccountInfo("token", User(uid = 7)) else null
    }

    @Test
    fun votingOnATopicSendsTheVoteAndShowsTheResult() {
        signIn(true)
        server.answer("community.topic.vote", """{"ok":true}""")
        val topic = Topic(id = 5, type = Topic.TYPE_VOTE, options = listOf(VoteOption(1, "甲"), VoteOption(2, "乙")))
        val event = Event(type = "topic", topic = topic)
        // A TYPE_VOTE topic maps to the vote card.
        assertEquals(TopicVoteCard::class, TopicCardFactory().cardClass(event))
        val card = TopicVoteCard(parent(), holder)
        card.bind(card.containerView, event, 0)
        val items = card.containerView.findViewById<LinearLayout>(R.id.vote_items)
        // Before voting, each option is a plain TextView holding its content.
        assertEquals(listOf("甲", "乙"), (0..1).map { (items.getChildAt(it) as TextView).text.toString() })

        // Votes for 乙. The model changes after the server answers, so the test waits for isVoted.
        items.getChildAt(1).performClick()
        waitFor { topic.isVoted }
        // Only the chosen option gains the vote: 甲 stays 0 and 乙 becomes 1.
        assertEquals(listOf(0, 1), topic.options.map { it.participantNumber })
        // The card reports voted exactly once, with the same event object it was bound to.
        assertSame(event, heard.single { it.first == "voted" }.second)
    }

    @Test
    fun votingSignedOutOpensLoginInstead() {
        signIn(false)
        val topic = Topic(id = 5, type = Topic.TYPE_VOTE, options = listOf(VoteOption(1, "甲")))
        val card = TopicVoteCard(parent(), holder)
        card.bind(card.containerView, Event(type = "topic", topic = topic), 0)
        card.containerView.findViewById<LinearLayout>(R.id.vote_items).getChildAt(0).performClick()
        // Drains the main looper before checking what was started.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        // No vote is recorded while signed out.
        assertFalse(topic.isVoted)
    }

    @Test
    fun switchingSidesMovesTheUsersVote() {
        signIn(true)
        server.answer("community.topic.choice", """{"ok":true}""")
        // The user has already voted positive, with 3 for, 1 against and 4 in all.
        val topic = Topic(id = 6, type = Topic.TYPE_CHOICE, isVoted = true, isPositive = true,
            positive = "是", negative = "否", positiveNumber = 3, negativeNumber = 1, participantNumber = 4)
        val event = Event(type = "topic", topic = topic)
        assertEquals(TopicChoiceCard::class, TopicCardFactory().cardClass(event))
        val card = TopicChoiceCard(parent(), holder)
        card.bind(card.containerView, event, 0)
        // Switches the user's vote to the negative side.
        card.containerView.findViewById<LinearLayout>(R.id.negative_action).performClick()
        waitFor { topic.isNegative }
        // One vote moves: positive 3 becomes 2, negative 1 becomes 2, and the total stays 4 since
        // the user only changed sides.
        assertEquals(listOf(2, 2, 4), listOf(topic.positiveNumber, topic.negativeNumber, topic.participantNumber))
    }
}
