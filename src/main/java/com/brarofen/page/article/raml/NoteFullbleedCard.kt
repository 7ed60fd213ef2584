/*
 * Article-page note card that widens the annotation view's side padding to the theme's grid margin
 * and keeps only annotation notes whose adjustPid matches this page's pid.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.event.NoteCardStyle
import com.brarofen.card.event.NoteInlineCard
import com.brarofen.model.Note
import com.brarofen.theme.TextAppearanceStyler

class NoteFullbleedCard(parent: ViewGroup, private val currentPid: String) : NoteInlineCard(parent, null, style = NoteCardStyle.Light) {
    override fun createAnnotationView(container: ViewGroup): View = super.createAnnotationView(container).apply {
        with(TextAppearanceStyler.instance) {
            val margin = resolveDimension(context, R.attr.marginGrid)
            setPadding(margin, paddingTop, margin, paddingBottom)
        }
    }

    /**
     * Narrows the superclass result: a note survives only if the parent keeps it and its adjustPid
     * equals currentPid.
     */
    override fun filterAnnotationNotes(note: Note): List<Note> = super.filterAnnotationNotes(note).filter {
        it.adjustPid == currentPid
    }
}
