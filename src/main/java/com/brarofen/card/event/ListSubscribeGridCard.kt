/*
 * Reuses the list grid card's binding, then adjusts the visible controls for subscribing.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brarofen.ViewIds
import com.brarofen.card.CardHolder
import com.brarofen.model.Event

class ListSubscribeGridCard(parent: ViewGroup, holder: CardHolder<Event>?) : ListGridCard(parent, holder)  {
    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // Only events with list info are changed: the meta text and unread badge are hidden and
        // the subscribe icon is shown. Other events keep the parent's binding.
        if (event.listInfo != null) {
            view.findViewById<TextView>(ViewIds.meta).apply {
                visibility = View.GONE
            }

            view.findViewById<ImageView>(ViewIds.action_subscribe).apply {
                visibility = View.VISIBLE
            }

            view.findViewById<ImageView>(ViewIds.unread_badge).apply {
                visibility = View.GONE
            }
        }
    }
}
