/*
 * Shows an event's topic cover image in a card after the shared EventCard binding, loading it
 * through ImageUtils or clearing it when the cover is empty.
 */
package com.brarofen.page.topic.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.util.ImageUtils
import com.brarofen.model.Event

class TopicCoverCard(parent: ViewGroup, holder: CardHolder<Event>?) :
    EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_topic_cover
    override fun bind(view: View, model: Event, position: Int) {
        super.bind(view, model, position)
        // Throws if the event carries no topic, so this card expects every event it binds to have
        // one.
        val topic = model.topic!!

        if (topic.cover.isEmpty()) {
            // Clearing the drawable keeps a reused view from showing the previous topic's cover.
            view.findViewById<ImageView>(R.id.cover).setImageDrawable(null)
        } else {
            view.findViewById<ImageView>(R.id.cover).let { imageView ->
                ImageUtils.loadImage(imageView, topic.cover)
            }
        }
    }
}
