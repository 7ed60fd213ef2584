package com.brarofen.card.base

import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.google.android.material.chip.Chip

/**
 * A checkable chip naming an event's list; each tap checks or unchecks it and tells onChipClick's
 * listener. It binds its own chip, whatever view it is given (callers pass the group it goes in).
 */
class EventChipView(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_event_chip

    override fun bind(view: View, model: Event, position: Int) {
        super.bind(containerView, model, position)
        (containerView as Chip).text = model.listInfo?.name
    }

    fun onChipClick(listener: () -> Unit) {
        (containerView as Chip).setOnClickListener { listener() }
    }
}
