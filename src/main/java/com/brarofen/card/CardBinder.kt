package com.brarofen.card

import android.view.View

/**
 * A part of a card's binding that several cards share.
 */
interface CardBinder<T> {
    fun bind(view: View, model: T, position: Int)
}
