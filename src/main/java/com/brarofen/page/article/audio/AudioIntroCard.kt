/*
 * Shows an event's article body as plain intro text, converted from markup by
 * HElement.formatRamlToText, on top of the standard event card binding.
 */
package com.brarofen.page.article.audio

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.raml.model.HElement

class AudioIntroCard(parent: ViewGroup, holder: CardHolder<Event>?) :
        EventCard(parent, holder) {

    override fun layoutResId(): Int = R.layout.audio_intro

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // With no article or null content, the intro is cleared so a reused view does not keep
        // text from an earlier event.
        if (event.article?.contentHtml != null)
            view.findViewById<TextView>(R.id.intro).text = HElement.formatRamlToText(event.article!!.contentHtml)
        else
            view.findViewById<TextView>(R.id.intro).text = ""
    }
}
