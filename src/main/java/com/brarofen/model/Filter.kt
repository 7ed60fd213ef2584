package com.brarofen.model

/**
 * A filter a list row is shown under (its name goes into the row's meta line).
 */
data class Filter(
    val name: String? = null
)
