package com.brarofen.page.article

/**
 * A fragment that takes a back press first; it returns true when it used the press.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
