/*
 * Binds a two-line user card from the event's user: circular avatar, name, a badge for public
 * users, a subtitle, a stats line and a follow button. If the event has no user, nothing on the
 * card is set. A click listener on the card's root view opens that user's page.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.follow.initFollowButton
import com.brarofen.model.Event
import com.brarofen.page.router.Router
import com.brarofen.util.ImageOptions
import com.brarofen.util.appendHighlighted
import com.brarofen.util.appendPlain
import com.brarofen.util.loadImage
import com.brarofen.util.visibleIf
import kotlinx.android.synthetic.main.card_user_two_line.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class UserTwoLineCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    override fun layoutResId() = R.layout.card_user_two_line

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        event.user?.let { user ->
            view.user_avatar.loadImage(user.avatar, ImageOptions.Builder().apply {
                circle = true
            }.build())
            view.user_name.text = user.name
            view.badge.visibility = visibleIf(user.isPublic)
            // An identity, when present, replaces the follower count. With no identity, a user
            // with 30 followers shows "30 人关注".
            val subtitle = if (user.identity.isNullOrEmpty()) {
                "${user.followerCount} 人关注"
            } else {
                user.identity.orEmpty()
            }
            view.meta.text = subtitle
            // Counts go through appendHighlighted and the labels through appendPlain, giving
            // "5 阅读 · 2 马克 · 9 灯泡".
            view.text.text = SpannableStringBuilder().apply {
                appendHighlighted(view.context, user.openCount.toString(), true)
                appendPlain(view.context, " 阅读 · ")
                appendHighlighted(view.context, user.markCount.toString(), true)
                appendPlain(view.context, " 马克 · ")
                appendHighlighted(view.context, user.likeCount.toString(), true)
                appendPlain(view.context, " 灯泡")
            }
            // The follow button is set up with the card's root view and this user.
            view.action_follow.initFollowButton(view, user, false, null)
            // Opens the user page by uid, passing null as the second argument.
            view.onClick {
                view.context.startActivity(Router.userIntent(view.context, user.uid, null))
            }
        }
    }

}
