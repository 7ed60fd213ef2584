/*
 * A card fills its users row with one text view per user of the event and rebuilds the row on each
 * bind.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.User
import com.brarofen.page.router.Router
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * A row of the event's users, one name each; a click goes to onUserClick, or without one opens the
 * user's page.
 */
open class ListUserCarouselCard(
    parent: ViewGroup,
    holder: CardHolder<Event>?,
    private val onUserClick: ((User) -> Unit)?
) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_list_user_carousel

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        val users = view.findViewById<LinearLayout>(R.id.users)
        // Clearing first keeps a reused card from showing the previous event's names. A null users
        // list leaves the row empty.
        users.removeAllViews()
        event.users.orEmpty().forEach { user ->
            users.addView(TextView(view.context).apply {
                text = user.name
                // The padding is 16 raw pixels on each side, not dp.
                setPadding(16, 0, 16, 0)
                onClick {
                    // Without onUserClick the safe call yields null and the elvis opens the user's
                    // page. With a listener, invoke returns Unit, so only the listener runs.
                    onUserClick?.invoke(user) ?: view.context.startActivity(Router.userIntent(view.context, user.uid, user.name))
                }
            })
        }
    }
}
