/*
 * Fills a user profile header card from the user inside an event's userNoteInfo. bind first lets
 * EventCard do its own binding, then looks up each view by id and sets its text, visibility or
 * click handler from that user's fields. Counts and the description line are built as spans with
 * appendPlain and appendHighlighted, with numbers highlighted. Click handlers open follow lists,
 * profile editing or invitations, and the invite action checks login first on the user's own
 * profile.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.brarofen.R
import com.brarofen.account.AccountManager
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.page.account.InvitationsActivity
import com.brarofen.page.account.UserFollowListActivity
import com.brarofen.follow.initFollowButton
import com.brarofen.page.router.Router
import com.brarofen.util.appendHighlighted
import com.brarofen.util.appendPlain
import com.brarofen.util.formatCount
import com.brarofen.util.loginOnclick
import com.brarofen.util.visibleIf

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Gives EventCard the card_user_profile_meta layout and fills that view in bind.
 */
class UserProfileMetaCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.card_user_profile_meta

    override fun bind(view: View, event: Event, position: Int) {
        // The base class binds first so its handling of the event runs before this card sets the
        // profile views.
        super.bind(view, event, position)
        // Nothing is bound when userNoteInfo or its user is null, and the views keep whatever
        // state they held before.
        event.userNoteInfo?.let { userNote ->
            userNote.user?.let { user ->
                val followInfoLayout: LinearLayout = view.findViewById(R.id.follow_info_layout)
                // Shown only when hasProfilePermission is exactly true, so a null value hides the
                // layout.
                followInfoLayout.visibility = visibleIf(user.hasProfilePermission == true)
                val actionFollow: MaterialButton = view.findViewById(R.id.action_follow)
                // Flag: the user has permission or holds a profile key ticket
                actionFollow.initFollowButton(view, user, user.hasPermission || !user.userProfileKey?.ticket.isNullOrEmpty(), null)
                val name: TextView = view.findViewById(R.id.name)
                name.text = user.name
                val userName: TextView = view.findViewById(R.id.user_name)
                userName.text = "@${user.userName}"
                val userBadge: LinearLayout = view.findViewById(R.id.badge_layout)
                // The badge, the handle line and the meta line are all tied to isPublic, so a
                // private user shows none of them.
                userBadge.visibility = visibleIf(user.isPublic)
                val userNameLayout: TextView = view.findViewById(R.id.user_name)
                // The handle needs a public user and a non-empty userName to be visible.
                userNameLayout.visibility = visibleIf((!user.userName.isNullOrEmpty() && (user.userName?.length ?: 0) > 0) && user.isPublic)
                val userMeta: TextView = view.findViewById(R.id.user_meta)
                userMeta.visibility = visibleIf(user.isPublic)
                val userBadgeMeta: TextView = view.findViewById(R.id.user_badge_meta)
                // Falls back to an empty string so a missing badge clears the text rather than
                // leaving old text in place.
                userBadgeMeta.text = user.extra?.badge ?: ""
                val userMetaBuilder = SpannableStringBuilder()
                // desc comes first and is highlighted, and intro follows after a dot separator, so
                // desc "A" with intro "B" reads "A · B". With no desc, the text starts with the
                // separator.
                if (user.desc != null) {
                    userMetaBuilder.appendHighlighted(view.context, user.desc!!, true)
                }
                if (user.intro != null) {
                    userMetaBuilder.appendPlain(view.context, " · ${user.intro}")
                }
                val userMeta1: TextView = view.findViewById(R.id.user_meta)
                userMeta1.text = userMetaBuilder
                val followeeBuilder = SpannableStringBuilder()
                followeeBuilder.appendPlain(view.context, "关注了 ")
                followeeBuilder.appendHighlighted(view.context, formatCount(user.followeeCount, " "), true)
                followeeBuilder.appendPlain(view.context, " 人")
                val followeeInfo: TextView = view.findViewById(R.id.followee_info)
                followeeInfo.text = followeeBuilder
                val followeeInfo1: TextView = view.findViewById(R.id.followee_info)
                // Opens the follow list for this uid in "following" mode, and the follower line
                // below uses "follower".
                followeeInfo1.onClick {
                    view.context.startActivity(UserFollowListActivity.createIntent(view.context, user.uid, user.name, "following"))
                }
                val followeeInfo2: TextView = view.findViewById(R.id.followee_info)
                // A zero followee count hides the whole entry. That is why the follower line adds
                // its leading separator only when this entry is visible.
                followeeInfo2.visibility = visibleIf(user.followeeCount > 0)
                val followerBuilder = SpannableStringBuilder()
                // The dot separator goes in only after a visible followee entry. With
                // followeeCount 0 the follower text starts directly with its number, with no stray
                // dot.
                if (user.followeeCount > 0) {
                    followerBuilder.appendPlain(view.context, " · ")
                }
                followerBuilder.appendHighlighted(view.context, formatCount(user.followerCount, " "), true)
                followerBuilder.appendPlain(view.context, " 人关注")
                val followerInfo: TextView = view.findViewById(R.id.follower_info)
                followerInfo.text = followerBuilder
                val followerInfo1: TextView = view.findViewById(R.id.follower_info)
                followerInfo1.onClick {
                    view.context.startActivity(UserFollowListActivity.createIntent(view.context, user.uid, user.name, "follower"))
                }
                val followerInfo2: TextView = view.findViewById(R.id.follower_info)
                // The follower entry likewise hides when followerCount is zero.
                followerInfo2.visibility = visibleIf(user.followerCount > 0)
                val subsBuilder = SpannableStringBuilder()
                subsBuilder.appendPlain(view.context, "共订阅 ")
                subsBuilder.appendHighlighted(view.context, formatCount(user.subscribedNumber, " "), true)
                subsBuilder.appendPlain(view.context, " 个")
                if (!userNote.starListsInfo.isNullOrEmpty()) {
                    subsBuilder.appendPlain(view.context, "，其中加星了这些")
                }
                val wordBuilder = SpannableStringBuilder()
                wordBuilder.appendPlain(view.context, "阅读总字数 ")
                wordBuilder.appendHighlighted(view.context, formatCount(user.totalReadWord, " "), true)
                wordBuilder.appendPlain(view.context, " · 马克总字数 ")
                wordBuilder.appendHighlighted(view.context, formatCount(user.totalMarkWord, " "), true)
                val myActionLayout: LinearLayout = view.findViewById(R.id.my_action_layout)
                // The edit and invite actions sit in a layout that is visible only on the user's
                // own profile.
                myActionLayout.visibility = visibleIf(user.isSelf)
                val editProfile: MaterialButton = view.findViewById(R.id.edit_profile)
                editProfile.onClick {
                    view.context.startActivity(Router.editProfileIntent(view.context))
                }
                val actionInvite: MaterialButton = view.findViewById(R.id.action_invite)
                actionInvite.onClick {
                    // On the user's own profile, opening invitations requires AccountManager to
                    // report a login, and otherwise loginOnclick runs instead. On any other
                    // profile, invitations open without that check.
                    if (user.isSelf) {
                        val accountManager = AccountManager.instance
                        if (accountManager.isLoggedIn()) {
                            InvitationsActivity.start(view.context)
                        } else {
                            view.context.loginOnclick()
                        }
                    } else {
                        InvitationsActivity.start(view.context)
                    }
                }
            }
        }
    }
}
