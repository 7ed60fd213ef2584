/*
 * Event card showing the event's cover image. Tapping the card opens the cover's uri, and tapping
 * "more" starts the intent from UriOpener.intentFor.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup

import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event

import app.core.image.setImage
import app.core.page.router.UriOpener

import kotlinx.android.synthetic.main.card_cover_fullscreen.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CoverFullscreenCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_cover_fullscreen


    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // When the event has no cover, only the base binding from super runs.
        event.cover?.run {
            view.cover.setImage(cover?.url)
            view.onClick {
                UriOpener(uri).open(view.context)
            }
            view.more
                .onClick {
                    view.context.startActivity(UriOpener.intentFor(view.context))
                }
        }
    }


}
