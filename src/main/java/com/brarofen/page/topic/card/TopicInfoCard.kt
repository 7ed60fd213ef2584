/*
 * Fills a card with an event's topic details after the shared EventCard binding: a hash-prefixed
 * type, the title, an optional description and a participant line.
 */
package com.brarofen.page.topic.card

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event

class TopicInfoCard(parent: ViewGroup, holder: CardHolder<Event>?) :
    EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_topic_info

    override fun bind(view: View, model: Event, position: Int) {
        super.bind(view, model, position)
        // Throws if the event has no topic.
        val topic = model.topic!!
        view.findViewById<TextView>(R.id.type).let {
            it.text = "#" + topic.typeText
        }

        view.findViewById<TextView>(R.id.title).let {
            it.text = topic.title
        }

        // Visibility is set in both branches because a reused view may still hold the state left
        // by an earlier topic.
        if (topic.content.isNotEmpty()) {
            view.findViewById<TextView>(R.id.description).let {
                it.text = topic.content
                it.visibility = View.VISIBLE
            }
        } else {
            view.findViewById<TextView>(R.id.description).let {
                it.visibility = View.GONE
            }
        }
        view.findViewById<TextView>(R.id.meta).let {
            val participantNumber = topic.participantNumber
            // A count of 0 shows a fixed no-participants text, and any other value, negatives
            // included, is shown with its number.
            it.text =
                if (participantNumber != 0)
                    "$participantNumber 人参与" else "还没有人参与"
        }
    }
}
