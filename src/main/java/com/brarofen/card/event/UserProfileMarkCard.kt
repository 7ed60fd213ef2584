/*
 * Shows an event card with how many words a user read in total and how many of those they marked.
 * The base card binds first, then this card fills in one styled line where only the two counts are
 * emphasized.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.util.appendHighlighted
import com.brarofen.util.appendPlain
import com.brarofen.util.formatCount

class UserProfileMarkCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

  override fun layoutResId(): Int = R.layout.card_user_profile_mark

  override fun bind(view: View, event: Event, position: Int) {
    // Runs the base card's binding before the card-specific text is set.
    super.bind(view, event, position)

    // If the event has no note info or no user, the block below is skipped and user_mark_info
    // keeps whatever text it already had.
    val user = event.userNoteInfo?.user

    user?.run {
      // Built but not shown by this card.
      val userInfo = SpannableStringBuilder().apply {
        if (user.desc != null) {
          appendHighlighted(view.context, user.desc!!, emphasized = true)
        }

        if (user.intro != null) {
          appendPlain(view.context, " · " + user.intro)
        }
      }

      // Plain and highlighted pieces alternate, so only the read and marked counts stand out
      // within the sentence.
      val userMarkInfo = SpannableStringBuilder().apply {
        appendPlain(view.context, "一共阅读了 ")
        appendHighlighted(view.context, formatCount(user.totalReadWord, " "), emphasized = true)
        appendPlain(view.context, " 字，其中马克了 ")
        appendHighlighted(view.context, formatCount(user.totalMarkWord, " "), emphasized = true)
        appendPlain(view.context, " 字")
      }

      view.findViewById<TextView>(R.id.user_mark_info).text = userMarkInfo
    }
  }
}
