/*
 * Binds a note-bearing event into a card that shows the note's annotation text, its first image
 * and its first video, and opens the note's detail screen when tapped. The text comes from
 * formatted RAML when present, otherwise from the plain annotation text. Each section is shown or
 * hidden on every bind, and the text style depends on whether an image accompanies it.
 */
package com.brarofen.card.event

import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.core.action.OpenNoteListener
import com.brarofen.theme.TextAppearanceStyler
import app.core.ui.note.NoteDetailActivity
import com.bumptech.glide.Glide
import com.brarofen.R
import com.brarofen.card.Card
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.raml.model.HElement
import kotlinx.android.synthetic.main.card_annotation_attachment.view.*

class NoteAttachmentAnnotationCard(
    parent: ViewGroup,
    holder: CardHolder<Event>?
) : Card<Event>(parent, holder) {

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // Requires the event to carry a note; an event without one throws here.
        val note = event.note!!
        val container = view as ViewGroup
        val context = container.context
        val openDetail = {
            container.context.let { it.startActivity(NoteDetailActivity.createIntent(it, note.id)) }
        }
        container.click { openDetail() }
        val annotation = note.annotation
        // Formatted RAML takes precedence over the plain annotation text
        val annotationText =
            if (!annotation?.raml.isNullOrEmpty()) HElement.formatRamlToText(annotation!!.raml)
            else annotation?.text?.takeIf { it.isNotEmpty() }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "annotation text is $annotationText")
        }
        // A null annotation, or one with neither RAML nor non-empty text, hides the text view
        // entirely.
        if (annotationText.isNullOrEmpty()) {
            container.annotation_text.visibility = View.GONE
        } else {
            // Text alone uses the larger body style; when an image is also shown, the text drops
            // to the caption style.
            if (annotation?.images.isNullOrEmpty()) {
                TextAppearanceStyler.instance.applyTextAppearance(
                    container.annotation_text,
                    R.attr.textAppearanceBody2
                )
            } else {
                TextAppearanceStyler.instance.applyTextAppearance(
                    container.annotation_text,
                    R.attr.textAppearanceCaption1
                )
            }
            // Lets links inside the formatted annotation text respond to taps.
            container.annotation_text.movementMethod =
                LinkMovementMethod.getInstance()
            container.annotation_text.click { openDetail() }
            container.annotation_text.visibility = View.VISIBLE
            container.annotation_text.text = annotationText
        }
        // Both branches set visibility so that, if the view is bound again, it does not keep a
        // previous event's image; only the first image is loaded.
        if (annotation?.images.isNullOrEmpty()) {
            container.annotation_image.visibility = View.GONE
        } else {
            container.annotation_image.visibility = View.VISIBLE
            Glide.with(container).load(annotation!!.images.first().url)
                .into(container.annotation_image)
        }
        // As with images, only the first video is set up, and the player is hidden when there is
        // none.
        if (annotation?.videos.isNullOrEmpty()) {
            container.annotation_video.visibility = View.GONE
        } else {
            container.annotation_video.visibility = View.VISIBLE
            container.annotation_video.setUp(
                annotation!!.videos.first().url,
                null
            )
        }
        TextAppearanceStyler.instance.attach(context)
        container.bindLikeAction(note)
        container.setOnClickListener(OpenNoteListener(container, note))
    }

    // Layout whose views the bind code looks up by id.
    override fun layoutResId() = R.layout.card_annotation_attachment
}
