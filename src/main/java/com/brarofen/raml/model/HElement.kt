package com.brarofen.raml.model

import com.brarofen.model.Note
import com.brarofen.model.Renderable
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
    val li: Li? = null
) : Renderable {

    // The notes on this element, attached on the client.
    @Transient
    var notes: MutableList<Note> = mutableListOf()

    fun isSameItem(other: HElement): Boolean = id == other.id

    fun isSameContent(other: HElement): Boolean = this == other && notes == other.notes

    companion object {
        /**
         * The plain text of RAML content: the texts of its elements, one per line.
         */
        fun formatRamlToText(raml: String?): String {
            if (raml.isNullOrEmpty()) return ""
            val elements: List<HElement> = Gson().fromJson(raml, object : TypeToken<List<HElement>>() {}.type)
            return elements.mapNotNull { it.text?.text }.joinToString("\n")
        }
    }
}
