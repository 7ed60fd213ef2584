package com.brarofen.raml.model

import android.text.SpannableStringBuilder
import com.brarofen.model.Note
import com.brarofen.model.Renderable
import com.brarofen.model.isMine
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One element (row) of an article's RAML content: text, image, list item and the like, by type.
 */
data class HElement(
    val id: String = "",
    val type: Int = 0,
    val text: HText? = null,
    val image: HImage? = null,
    val li: Li? = null,
    val blockquote: Any? = null,
    val media: HMedia? = null,
    val card: HCard? = null
) : Renderable {

    // The notes on this element, attached on the client.
    @Transient
    var notes: MutableList<Note> = mutableListOf()

    /**
     * Readies the element to be shown (a text builds its spans); false when it has nothing to show
     * for its type, and then the article leaves it out.
     */
    fun prepare(): Boolean {
        val ready = when (type) {
            0 -> text?.text != null
            1 -> !image?.source.isNullOrEmpty()
            2, 3 -> media != null
            13 -> card != null
            else -> true
        }
        if (ready) text?.takeIf { it.text != null }?.buildSpannable()
        return ready
    }

    /**
     * Sets the notes marked on this element, and redraws its text with their marks on it: the
     * reader's own as highlights, the others' in gray.
     */
    fun updateNotes(notes: List<Note>) {
        this.notes = notes.toMutableList()
        val text = text ?: return
        if (text.text == null) return
        val (mine, others) = notes.partition { it.isMine() }
        text.buildSpannable(mine.flatMap { it.marks }.filter { it.id == id },
            others.flatMap { it.marks }.filter { it.id == id })
    }

    fun isSameItem(other: HElement): Boolean = id == other.id

    fun isSameContent(other: HElement): Boolean = this == other && notes == other.notes

    companion object {
        /**
         * The text of RAML content: the texts of its elements with their spans (links open on a
         * tap), one per line.
         */
        fun formatRamlToText(raml: String?): CharSequence {
            if (raml.isNullOrEmpty()) return ""
            val elements: List<HElement> = Gson().fromJson(raml, object : TypeToken<List<HElement>>() {}.type)
            return elements.mapNotNull { it.text?.takeIf { text -> text.text != null } }
                .joinTo(SpannableStringBuilder(), "\n") { it.buildSpannable(); it.spannableString }
        }
    }
}
