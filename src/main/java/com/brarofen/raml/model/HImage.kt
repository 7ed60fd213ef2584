package com.brarofen.raml.model

/**
 * The image of a RAML element; a decoration keeps its own size, href is where a tap leads.
 */
data class HImage(
    val source: String? = null,
    val title: String? = null,
    val href: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val decoration: Boolean = false
) {
    /** Whether the element gives the image's size, so its box can be laid out before it loads. */
    val hasSize: Boolean
        get() = width > 0 && height > 0
}
