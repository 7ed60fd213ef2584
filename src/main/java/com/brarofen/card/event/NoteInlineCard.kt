package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Note
import com.brarofen.theme.TextAppearanceStyler

/**
 * A note shown inline: the annotations of the note and its similar notes, one NoteAnnotationCard
 * each, on the background its style names, with their writers when showUser.
 */
open class NoteInlineCard(
    parent: ViewGroup,
    holder: CardHolder<Event>?,
    private val style: NoteCardStyle = NoteCardStyle.Gray,
    private val showUser: Boolean = false
) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.card_note_inline

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        val note = event.note ?: return
        bindNote(view as ViewGroup, note, event.isSelected)
    }

    /** Shows note's annotations in view (its note_container or annotation_container, else itself). */
    fun bindNote(view: ViewGroup, note: Note, onFocus: Boolean) {
        val container = view.findViewById<ViewGroup>(R.id.note_container)
            ?: view.findViewById<ViewGroup>(R.id.annotation_container) ?: view
        addAnnotationsToView(container, filterAnnotationNotes(note), showUser, onFocus)
    }

    /** The view of one annotation, a NoteAnnotationCard's (the card in its R.id.card tag), not yet added to container. */
    open fun createAnnotationView(container: ViewGroup): View =
        NoteAnnotationCard(container, holder, backgroundType = style).let { card -> card.containerView.apply { setTag(R.id.card, card) } }

    /** The notes whose annotations show for note: it and its similar notes that have text. */
    open fun filterAnnotationNotes(note: Note): List<Note> =
        (listOf(note) + note.similarNotes).filter { !it.annotation?.text.isNullOrEmpty() }

    fun addAnnotationsToView(container: ViewGroup, notes: List<Note>, withUser: Boolean, onFocus: Boolean) {
        container.removeAllViews()
        val styler = TextAppearanceStyler.instance
        when (style) {
            NoteCardStyle.Gray -> container.setBackgroundColor(styler.resolveColor(container.context, R.attr.gray7))
            else -> container.background = null
        }
        for (note in notes) {
            val item = createAnnotationView(container)
            // the card puts the writer's name before the text of a read event
            (item.getTag(R.id.card) as NoteAnnotationCard).bind(item, Event("note", note = note, isSelected = onFocus, isRead = withUser), 0)
            container.addView(item)
        }
    }
}
