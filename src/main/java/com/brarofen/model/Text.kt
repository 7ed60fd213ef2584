package com.brarofen.model

/**
 * A text an event shows as it is: its alignment and the name of its text style.
 */
data class Text(
    val text: String? = null,
    val alignment: String? = null,
    val textStyle: String? = null
)
