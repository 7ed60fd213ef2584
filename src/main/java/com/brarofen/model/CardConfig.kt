package com.brarofen.model

/**
 * How a card lays out its event: its place in a row, and which header and artist parts it shows.
 */
data class CardConfig(
    val position: String? = null,
    val header: String? = null,
    val artist: String? = null
)
