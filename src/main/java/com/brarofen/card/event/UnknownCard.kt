package com.brarofen.card.event

import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event

/**
 * The card of an event no card knows: it shows nothing.
 */
class UnknownCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_unknown
}
