/*
 * Shows an annotation block for an article element when its last note group is not empty, and
 * hides it otherwise. The block comes from a ViewStub inflated on first use and cached in the
 * view's R.id.body tag. Its notes are then merged and rendered by a NoteFullbleedCard.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.CardBinder
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.model.Note
import com.brarofen.raml.model.HElement
import org.jetbrains.anko.AnkoLogger

class ArticleNoteBinder : CardBinder<HElement>, AnkoLogger {
    override fun bind(view: View, model: HElement, position: Int) {
        val notes = Note.filterLastGroup(model.notes, model.id)
        val hasAnnotation = notes.isNotEmpty()

        if (hasAnnotation) {
            val noteStub = view.findViewById<ViewStub>(ViewIds.stub_annotation)
            // A ViewStub is replaced by its layout once inflated, so later binds find no stub and
            // use the tagged body instead.
            val body = noteStub?.inflate()
            if (body != null) {
                view.setTag(R.id.body, body)
            }

            val annotationView = view.getTag(R.id.body) as? View
            annotationView?.visibility = View.VISIBLE
            val paddingLeft = TextAppearanceStyler.instance.resolveDimension(view.context, R.attr.marginGrid)
            annotationView?.run {
                // Clears horizontal padding on the outer block and moves the grid margin onto
                // note_container, leaving vertical padding as it was.
                setPadding(0, paddingTop, 0, paddingBottom)
            }
            annotationView?.findViewById<View>(R.id.note_container)?.apply {
                setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom) // only adjust left & right
            }

            // If merging yields null nothing is rendered, yet the block stays visible.
            val mergedNote = Note.mergeFromNotes(notes, model.id)
            if (mergedNote != null) {
                val annotation = annotationView as ViewGroup
                NoteFullbleedCard(annotation, model.id).bindNote(annotation, mergedNote, false)
            }
        } else {
            val annotationView = view.getTag(R.id.body) as? View
            annotationView?.visibility = View.GONE
        }
    }
}
