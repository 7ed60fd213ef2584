package com.brarofen.raml.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.brarofen.model.Note

/**
 * The text of an article row, which the reader marks by selecting it: the element it shows (pid),
 * its row (position) and the notes marked on it.
 */
class MarkableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var pid: String = ""
    var position: Int = -1
    var notes: List<Note> = emptyList()
}
