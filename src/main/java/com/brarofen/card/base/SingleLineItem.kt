package com.brarofen.card.base

/**
 * One row of a settings-like list: its title and, at the end, its value (token); an optional
 * picture at the start, and whether the row can be chosen and has a divider under it.
 */
data class SingleLineItem(
    val title: String,
    val token: String? = null,
    val mediaResId: Int = 0,
    val selectable: Boolean = true,
    val showDivider: Boolean = true,
    val cancelable: Boolean = false,
    val key: Boolean = false,
    val undone: Boolean = false
)
