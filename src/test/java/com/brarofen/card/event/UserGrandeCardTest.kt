package com.brarofen.card.event

import android.view.ContextThemeWrapper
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
        server.answer("user.follow", """{"ok":true}""")
        val card = UserGrandeCard(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ReaderTheme)),
            CardHolder<Event>().apply { put("selectionMode", Event(type = "follow")) })
        card.bind(card.containerView, Event(type = "user", user = User(uid = 9, name = "读者", isFollowed = false, followerCount = 3)), 0)
        val meta = card.containerView.findViewById<TextView>(ViewIds.meta)
        val button = card.containerView.findViewById<TextView>(ViewIds.action_follow)

        button.performClick()
        waitFor { button.text == "已关注" }
        assertEquals("4 人关注", meta.text.toString())
        assertEquals("uid=9&follow=true", server.kept("user.follow"))

        button.performClick()
        waitFor { button.text == "关注" }
        assertEquals("3 人关注", meta.text.toString())
        assertEquals("uid=9&follow=false", server.kept("user.follow"))
    }

    @Test
    fun unfollowThenFollowAgainAnAlreadyFollowedUser() {
        server.answer("user.follow", """{"ok":true}""")
        val card = UserGrandeCard(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ReaderTheme)),
            CardHolder<Event>().apply { put("selectionMode", Event(type = "follow")) })
        card.bind(card.containerView, Event(type = "user", user = User(uid = 9, name = "读者", isFollowed = true, followerCount = 3)), 0)
        val meta = card.containerView.findViewById<TextView>(ViewIds.meta)
        val button = card.containerView.findViewById<TextView>(ViewIds.action_follow)

        button.performClick()
        waitFor { button.text == "关注" }
        assertEquals("2 人关注", meta.text.toString())

        button.performClick()
        waitFor { button.text == "已关注" }
        assertEquals("3 人关注", meta.text.toString())
    }
}
