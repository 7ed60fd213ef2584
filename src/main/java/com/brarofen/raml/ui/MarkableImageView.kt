package com.brarofen.raml.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.brarofen.model.Note
import com.brarofen.navigation.LinkAction

/**
 * The image of an article row: the row it is (position), the notes marked on it, and the link a
 * tap opens instead of the click listener.
 */
class MarkableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var rowPosition: Int = -1
        private set
    var markedNotes: List<Note> = emptyList()
        private set
    private var link: String? = null

    fun setPosition(position: Int) {
        rowPosition = position
    }

    fun setNotes(notes: List<Note>) {
        markedNotes = notes
    }

    fun setLink(link: String?) {
        this.link = link
    }

    override fun performClick(): Boolean {
        val target = link
        if (target.isNullOrEmpty()) return super.performClick()
        LinkAction(target).open(context)
        return true
    }
}
