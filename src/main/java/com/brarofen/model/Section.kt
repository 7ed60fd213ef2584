package com.brarofen.model

/**
 * A titled group of events.
 */
data class Section(
    val type: String? = null,
    val title: String? = null,
    val events: List<Event>? = null
)
