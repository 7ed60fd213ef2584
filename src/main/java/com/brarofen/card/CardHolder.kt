package com.brarofen.card

/**
 * What a list's cards share with the screen that shows them, by key: a card reads a value the screen
 * put (a mode, a config), or puts one (a click, a selection) that the screen's listener hears.
 */
class CardHolder<T>(private val listener: ((key: String, value: T?) -> Unit)? = null) {
    private val values = HashMap<String, T?>()

    fun get(key: String): T? = values[key]

    fun put(key: String, value: T?) {
        values[key] = value
        listener?.invoke(key, value)
    }
}
