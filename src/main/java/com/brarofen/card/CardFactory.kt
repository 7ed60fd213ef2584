package com.brarofen.card

import kotlin.reflect.KClass

/**
 * Picks the card class that shows a model; the class takes (parent: ViewGroup, holder: CardHolder?).
 */
interface CardFactory<T> {
    fun cardClass(model: T): KClass<*>
}
