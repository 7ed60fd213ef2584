package com.brarofen.card.event

/** What a swipe on a card of an events list does: mark or read the event at position. */
interface MarkableCardTouchHandle {
    fun onItemMark(position: Int): Boolean
    fun onItemRead(position: Int): Boolean
}
