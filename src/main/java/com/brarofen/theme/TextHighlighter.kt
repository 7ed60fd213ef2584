package com.brarofen.theme

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.brarofen.R

/**
 * Readies an article's text for the reader to act on: its links and marks take taps, and a
 * selection is drawn in the reader's brand colour.
 */
class TextHighlighter private constructor() {
    fun highlight(view: TextView) {
        val color = TextAppearanceStyler.instance.resolveColor(view.context, R.attr.colorQingmang)
        view.highlightColor = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color))
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        val instance: TextHighlighter by lazy { TextHighlighter() }
    }
}
