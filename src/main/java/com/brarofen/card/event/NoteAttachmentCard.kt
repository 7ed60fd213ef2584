/*
 * Binds an event card for one note: a mark picked by the note's type, a click action and spacing
 * that depend on that mark, and an optional annotation with its date and action bar. bind runs the
 * EventCard binding first and then passes the note to bindNote. The annotation is drawn by a
 * nested NoteAttachmentAnnotationCard, which is built on the first bind that has an annotation,
 * added to the container once, and reused after that.
 */
package com.brarofen.card.event

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.action.LikeActionClickListener
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Note
import com.brarofen.page.article.ArticleActivity
import com.brarofen.raml.model.HImage
import com.brarofen.text.span.HighlightSpan
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.TimestampFormatter
import com.brarofen.util.applySpan
import d.e.a.c.d.q.g
import r.a.a.a.g1.l.w0

open class NoteAttachmentCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    /**
     * Null until bindNote first meets an annotated note. The card is kept afterwards so its view
     * is added to the container only once.
     */
    var noteAttachmentCard: NoteAttachmentAnnotationCard? = null

    fun bindNote(view: ViewGroup, note: Note, onFocus: Boolean) {
        // Comes from the theme's grid attribute. Marked notes use it as top and bottom padding;
        // other notes use it as bottom padding only.
        val padding: Int =
            TextAppearanceStyler.instance.attrDimension(view.context, R.attr.grid)

        // Type 3 shows the text mark and type 2 the image mark. Type 5 and every other type hide
        // both. Each branch sets both visibilities, so a view that was bound before keeps no old
        // mark.
        when (note.noteType) {
            3 -> {
                val markTextView = view.findViewById<TextView>(ViewIds.mark_text)
                markTextView.isVisible = true
                val markImageView = view.findViewById<ImageView>(ViewIds.mark_image)
                markImageView.isVisible = false

                updateText(view, note)

            }
            2 -> {
                val markTextView = view.findViewById<TextView>(ViewIds.mark_text)
                markTextView.isVisible = false
                val markImageView = view.findViewById<ImageView>(ViewIds.mark_image)
                markImageView.isVisible = true
                updateImage(view, note)
            }
            5 -> {
                val markTextView = view.findViewById<TextView>(ViewIds.mark_text)
                markTextView.isVisible = false
                val markImageView = view.findViewById<ImageView>(ViewIds.mark_image)
                markImageView.isVisible = false
            }
            else -> {
                val markTextView = view.findViewById<TextView>(ViewIds.mark_text)
                markTextView.isVisible = false
                val markImageView = view.findViewById<ImageView>(ViewIds.mark_image)
                markImageView.isVisible = false
            }

        }

        // Notes with a text or image mark open the article at the note when clicked.
        if (listOf(3, 2).contains(note.noteType)) {
            // The lambda starts ArticleActivity with the note's document, list, note id and type.
            w0.v0(view, null, {
                val context = view.context
                ArticleActivity.start(
                    context,
                    note.docId,
                    note.listId,
                    note.id,
                    note.noteType
                )
            }, 1)

            // Both branches set the padding and the container's top margin. Every bind therefore
            // replaces whatever values an earlier bind left.
            view.setPadding(0, padding, 0, padding)
            val annotationContainer =
                containerView.findViewById<LinearLayout>(ViewIds.annotation_container)
            (annotationContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                TextAppearanceStyler.instance.dimension(R.dimen.subGrid)
        } else {
            view.setPadding(0, 0, 0, padding)
            val annotationContainer =
                containerView.findViewById<LinearLayout>(ViewIds.annotation_container)
            (annotationContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }

        // The annotation shows only when annotation is non-null and annotationType is non-zero.
        // Otherwise the container and the action bar are hidden together.
        if (note.annotation == null || note.annotationType == 0) {
            val annotationContainer =
                view.findViewById<LinearLayout>(ViewIds.annotation_container)
            annotationContainer.isVisible = false
            val actionBar   = view.findViewById<ConstraintLayout>(ViewIds.action_bar)
            actionBar.isVisible = false
        } else {
            val annotationContainer =
                view.findViewById<LinearLayout>(ViewIds.annotation_container)
            annotationContainer.isVisible = true
            val card =
                noteAttachmentCard
                    ?: NoteAttachmentAnnotationCard(view.findViewById<LinearLayout>(ViewIds.annotation_container), null)
            // The nested card gets a new "note" event that carries this note, uses onFocus as its
            // selection, and has position 0.
            card.bind(card.containerView, Event("note", isSelected = onFocus, note = note), 0)

            // Only a newly built card is cached and added as a child. A reused card is already in
            // the container, so the container only refreshes its drawable state.
            if (noteAttachmentCard == null) {
                noteAttachmentCard = card
                val container = view.findViewById<LinearLayout>(ViewIds.annotation_container)
                container.addView(card.containerView)
            } else {
                val container = view.findViewById<LinearLayout>(ViewIds.annotation_container)
                container.refreshDrawableState()
            }
            val annotationDate =
                view.findViewById<TextView>(ViewIds.annotation_date)

            annotationDate.text = TimestampFormatter.formatTime(note.updatedTime, true)

            val actionBar = view.findViewById<ConstraintLayout>(ViewIds.action_bar)
            g.B1(actionBar, note)
            // The action bar is shown, with a like listener for this note, only in this annotated
            // branch.
            actionBar.setOnClickListener(LikeActionClickListener(actionBar, note))
            actionBar.isVisible = true
        }
    }

    fun updateImage(view: View, note: Note) {
        // toImages() must return at least one image, because first() throws NoSuchElementException
        // on an empty list. Only the first image's source is loaded.
        val hImage: HImage = note.toImages().first()
        Glide.with(view.context).load(hImage.source).into(view.findViewById<ImageView>(ViewIds.mark_image))
    }

    fun updateText(view: View, note: Note) {
        val qingmang = TextAppearanceStyler.instance.attrColor(view.context, R.attr.colorThemeQingmang)
        val onQingmang = TextAppearanceStyler.instance.attrColor(view.context, R.attr.colorThemeOnQingmang)
        // Both spans cover the whole text, from 0 to its length. An empty note text therefore gets
        // zero-length spans.
        val extraText = SpannableString(note.toPlainText()).also {
            it.applySpan(HighlightSpan(qingmang), 0, it.length)
            it.applySpan(ForegroundColorSpan(onQingmang), 0, it.length)
        }

        view.findViewById<TextView>(ViewIds.mark_text).text = extraText
    }

    override fun layoutResId(): Int {
        return R.layout.card_note_attachment
    }

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)

        // event.note must be non-null or the !! throws. A null isSelected counts as false.
        bindNote(view as ViewGroup, event.note!!, event.isSelected ?: false)
    }
}
