package com.brarofen.model

/**
 * Something the user can buy, such as a membership.
 */
data class Product(
    val id: Long = 0,
    val displayName: String? = null,
    val actionTip: String? = null,
    /** In hundredths of a yuan (fen). */
    val price: Int = 0,
    val publication: Publication? = null
)
