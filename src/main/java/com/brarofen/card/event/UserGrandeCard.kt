/*
 * Binds an event row that shows a user: a circular avatar, the name, the description, an optional
 * note text, and then one of three action layouts picked by the type of the holder's
 * "selectionMode" entry. In "selection" mode, tapping the row toggles the event's isSelected flag,
 * redraws the checkbox and passes the item back to the holder under "selectionChanged". In
 * "follow" mode, a chip calls the follow API and redraws the chip and the count on success, or
 * shows the error as a toast. In any other mode, tapping the row opens the user's page.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.chip.Chip
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.api.Caller
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.net.ApiClient
import com.brarofen.page.router.Router
import com.brarofen.util.ImageOptions
import com.brarofen.util.loadImage
import com.brarofen.util.toInt
import org.jetbrains.anko.sdk27.coroutines.onClick

class UserGrandeCard(
  parent: ViewGroup,
  cardHolder: CardHolder<Event>?,
) : EventCard(parent, cardHolder) {
  override fun layoutResId() = R.layout.card_user_grande

  override fun bind(row: View, item: Event, position: Int) {
    super.bind(row, item, position)

    row.findViewById<ImageView>(ViewIds.user_avatar).loadImage(
      item.user?.avatar,
      ImageOptions.Builder().apply { circle = true }.build(),
    )

    row.findViewById<TextView>(ViewIds.user_name).text = item.user?.name
    row.findViewById<TextView>(ViewIds.user_desc).text = item.user?.desc

    // The visibility is set in both branches, so the result never depends on what an earlier bind
    // left in this view.
    if (item.note == null || item.note?.annotation?.text.isNullOrEmpty()) {
      row.findViewById<TextView>(ViewIds.text).visibility = View.GONE
    } else {
      row.findViewById<TextView>(ViewIds.text).text = item.note?.annotation?.text
      row.findViewById<TextView>(ViewIds.text).visibility = View.VISIBLE
    }

    // Computed but not shown: follower count when the user has no identity text
    val identity = when (item.user?.identity.isNullOrEmpty()) {
      true -> item.user?.followerCount
      false -> item.user?.identity
    }

    // A null holder or a missing entry falls through to the else branch.
    when (holder?.get("selectionMode")?.type) {
      "selection" -> {
        row.findViewById<FrameLayout>(ViewIds.action_main).visibility = View.VISIBLE
        row.findViewById<ImageView>(ViewIds.selection).visibility = View.VISIBLE

        row.findViewById<Chip>(ViewIds.action_follow).visibility = View.GONE
        updateSelectionIcon(row, item.isSelected)

        row.onClick {
          // A null flag counts as false, so the first tap selects the item.
          item.isSelected = !(item.isSelected ?: false)
          updateSelectionIcon(row, item.isSelected)
          holder?.put("selectionChanged", item)
        }
      }
      "follow" -> {
        // Follow mode needs a user, and the !! throws when the user is null.
        val user = item.user!!

        row.findViewById<FrameLayout>(ViewIds.action_main).visibility = View.VISIBLE
        row.findViewById<ImageView>(ViewIds.selection).visibility = View.GONE

        row.findViewById<Chip>(ViewIds.action_follow).visibility = View.VISIBLE
        row.updateFollowButton(user.isFollowed, user.followerCount)

        row.onClick { row.context.startActivity(Router.userIntent(row.context, user.uid, null)) }

        // For example, with followerCount 10 and isFollowed true this is 9, so an unfollow shows 9
        // and a follow again shows 10.
        val countWithoutUser = user.followerCount - user.isFollowed.toInt()

        row.findViewById<Chip>(ViewIds.action_follow).onClick {
          val caller = Caller(row.context) { result ->
            if (result.ok) {
              user.isFollowed = !user.isFollowed
              // The network call already flipped the state, so the count shown is the count
              // without this user plus one when now followed, plus zero when not; followerCount
              // itself is never updated.
              row.updateFollowButton(
                user.isFollowed,
                countWithoutUser + user.isFollowed.toInt(),
              )
            } else {
              Toast.makeText(row.context, result.error?.desc, Toast.LENGTH_SHORT).show()
            }
          }

          // This asks for the opposite of the current state. The local flag changes only in the
          // callback after success, so a failed call leaves the chip as it was.
          ApiClient.instance.follow(user.uid, !user.isFollowed, caller, null)
        }
      }
      else -> {
        row.findViewById<FrameLayout>(ViewIds.action_main).visibility = View.GONE
        row.onClick { row.context.startActivity(Router.userIntent(row.context, item.user!!.uid, null)) }
      }
    }
  }

  /**
   * Writes the count into the meta label and sets the chip's icon and text. A null isFollowed is
   * shown as not followed.
   */
  private fun View.updateFollowButton(isFollowed: Boolean?, followerCount: Int) {
    findViewById<TextView>(ViewIds.meta).text = "${followerCount} 人关注"
    findViewById<Chip>(ViewIds.action_follow).setChipIconResource(
      if (isFollowed ?: false) R.drawable.ic_baseline_check_24 else R.drawable.ic_add_24px
    )
    findViewById<Chip>(ViewIds.action_follow).text = if (isFollowed ?: false) "已关注" else "关注"
  }

  /**
   * A null isSelected shows the empty box.
   */
  private fun updateSelectionIcon(row: View, isSelected: Boolean?) {
    row.findViewById<ImageView>(ViewIds.selection).setImageResource(
      when (isSelected ?: false) {
        true -> R.drawable.ic_check_box_24px
        false -> R.drawable.ic_check_box_outline_blank_24px
      },
    )
  }
}
