package com.brarofen.style

import android.view.View
import com.brarofen.base.config.GlobalConfig

/**
 * The reader's page layout: the side margin of the text column, as the reader chose it (kept
 * across launches).
 */
class LayoutStyler private constructor() {
    private val prefs get() = GlobalConfig.getAppContext().getSharedPreferences("doc_setting", 0)

    /** The side margin of the text column, in dp. */
    var marginDp: Int
        get() = prefs.getInt("margin_dp", 16)
        set(value) = prefs.edit().putInt("margin_dp", value).apply()

    /** Gives the text column view the chosen side margin as its padding. */
    fun applyTo(view: View) {
        val px = (marginDp * view.resources.displayMetrics.density).toInt()
        view.setPadding(px, view.paddingTop, px, view.paddingBottom)
    }

    companion object {
        val instance: LayoutStyler by lazy { LayoutStyler() }
    }
}
