package com.brarofen.note.span

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.widget.TextView

/**
 * A span over the marked text of a note; it knows the view it is shown in, attached anew each time
 * the text is bound to a (recycled) view.
 */
class NoteSpan : CharacterStyle() {
    var view: TextView? = null
        private set

    fun attach(view: TextView) {
        this.view = view
    }

    override fun updateDrawState(paint: TextPaint) {}
}
