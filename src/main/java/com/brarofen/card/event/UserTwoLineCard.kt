package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.follow.initFollowButton
import com.brarofen.model.Event
import com.brarofen.ui.page.Navigator
import com.brarofen.util.ImageOptions
import com.brarofen.util.appendWithEmoji
import com.brarofen.util.appendWithoutEmoji
import com.brarofen.util.loadImage
import com.brarofen.util.visibleIf
import kotlinx.android.synthetic.main.card_user_two_line.view.*
import r.a.a.a.g1.l.v0

/**
 * Two-line user row: avatar, name, a subtitle, and read, mark and like counts with a follow
 * button.
 */
class UserTwoLineCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    override fun layoutResId() = R.layout.card_user_two_line

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // When the event has no user the card is left unbound.
        event.user?.let { user ->
            view.user_avatar.loadImage(user.avatar, ImageOptions.Builder().apply {
                circleCrop = true
            }.build())
            view.user_name.text = user.name
            view.badge.visibility = visibleIf(user.isPublic)
            // An empty or null identity falls back to the follower count, for example "120 人关注".
            val subtitle = if (user.identity.isNullOrEmpty()) {
                "${user.followerCount} 人关注"
            } else {
                user.identity.orEmpty()
            }
            view.meta.text = subtitle
            // Counts go through appendWithEmoji and the labels through appendWithoutEmoji, giving
            // "5 阅读 · 2 马克 · 9 灯泡".
            view.text.text = SpannableStringBuilder().apply {
                appendWithEmoji(view.context, user.openCount.toString(), true)
                appendWithoutEmoji(view.context, " 阅读 · ")
                appendWithEmoji(view.context, user.markCount.toString(), true)
                appendWithoutEmoji(view.context, " 马克 · ")
                appendWithEmoji(view.context, user.likeCount.toString(), true)
                appendWithoutEmoji(view.context, " 灯泡")
            }
            view.action_follow.initFollowButton(view, user, false, null)
            // Tapping anywhere on the card opens the user's profile.
            view.v0 {
                view.context.startActivity(Navigator.profileIntent(view.context, user.uid, null))
            }
        }
    }

}
