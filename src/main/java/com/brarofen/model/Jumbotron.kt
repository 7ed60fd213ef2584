package com.brarofen.model

/**
 * A notice at the top of a page: its tip, its main action (1 subscribe, 2 the pioneer reader's
 * article, else none) with the action's own label, and whether the user may close it.
 */
data class Jumbotron(
    val tip: String? = null,
    val actionType: Int = 0,
    val actionTip: String? = null,
    val enableClose: Boolean = false
)
