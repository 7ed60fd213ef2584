/*
 * Binds a note card that shows the author's avatar and name, a play button for one note type, and
 * the note's annotations. It sets up NoteInlineCard with no style and the user shown. Its bind
 * fills these views itself instead of calling super.bind.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.util.ImageOptions
import com.brarofen.util.TimestampFormatter
import com.brarofen.util.loadImage

open class NoteVentiCard(
    parent: ViewGroup, holder: CardHolder<Event>?
) : NoteInlineCard(parent, holder, style = NoteCardStyle.None, showUser = true) {
    override fun bind(view: View, event: Event, position: Int) {
        val note = event.note!!
        view.findViewById<ImageView>(ViewIds.user_avatar)
            .loadImage(note.user?.avatar, ImageOptions.Builder().apply { circle = true }.build())
        // A note without a user shows an empty name, and the avatar loader then gets null.
        view.findViewById<TextView>(ViewIds.user_name).text = note.user?.name ?: ""
        // Only type 4 shows the play button, labelled with note.start as a duration. Every other
        // type hides it as GONE.
        if (note.noteType == 4) {
            val playBtn = view.findViewById<MaterialButton>(ViewIds.play_btn)
            playBtn.isVisible = true
            playBtn.text = TimestampFormatter.formatDuration(note.start)
        } else {
            view.findViewById<MaterialButton>(ViewIds.play_btn).isGone = true
        }
        addAnnotationsToView(
            view.findViewById<LinearLayout>(ViewIds.annotation_container),
            listOf(event.note!!),
            false,
            false
        )
    }

    override fun layoutResId(): Int {
        return R.layout.card_note_venti
    }

}
