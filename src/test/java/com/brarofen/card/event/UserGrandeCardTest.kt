/*
 * Binds a user card in follow mode, with the server answering follow posts, and clicks its follow
 * button twice. Each click flips the label between "关注" and "已关注". It also moves the follower
 * count by one from the bound 3 and posts uid and follow to the server.
 */
package com.brarofen.card.event

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.User
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A user card in follow mode follows and unfollows its user through the server. */
@RunWith(RobolectricTestRunner::class)
class UserGrandeCardTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun followThenUnfollow() {
        // Starting unfollowed, the first click follows: the label changes and the count goes from
        // 3 to 4.
        val card = cardOfUser9WithThreeFollowers(isFollowed = false)
        val meta = card.findViewById<TextView>(ViewIds.meta)
        val button = card.findViewById<TextView>(ViewIds.action_follow)

        button.performClick()
        waitFor { button.text == "已关注" }
        assertEquals("4 人关注", meta.text.toString())
        // The server kept the last follow form, with follow=true.
        assertEquals("uid=9&follow=true", server.kept("user.follow"))

        // The second click unfollows and takes the count back from 4 to 3.
        button.performClick()
        waitFor { button.text == "关注" }
        assertEquals("3 人关注", meta.text.toString())
        assertEquals("uid=9&follow=false", server.kept("user.follow"))
    }

    @Test
    fun unfollowThenFollowAgainAnAlreadyFollowedUser() {
        val card = cardOfUser9WithThreeFollowers(isFollowed = true)
        val meta = card.findViewById<TextView>(ViewIds.meta)
        val button = card.findViewById<TextView>(ViewIds.action_follow)

        // Starting followed, the first click unfollows and the count drops from 3 to 2. Following
        // again restores 3.
        button.performClick()
        waitFor { button.text == "关注" }
        assertEquals("2 人关注", meta.text.toString())

        button.performClick()
        waitFor { button.text == "已关注" }
        assertEquals("3 人关注", meta.text.toString())
    }

    /** A follow-mode card bound to user 9, who has 3 followers; the server answers its follows. */
    private fun cardOfUser9WithThreeFollowers(isFollowed: Boolean): View {
        // Answered per card, so both tests get an ok reply for every follow post.
        server.answer("user.follow", """{"ok":true}""")
        val card = UserGrandeCard(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ReaderTheme)),
            CardHolder<Event>().apply { put("selectionMode", Event(type = "follow")) })
        card.bind(card.containerView, Event(type = "user", user = User(uid = 9, name = "读者", isFollowed = isFollowed, followerCount = 3)), 0)
        return card.containerView
    }
}
