/*
 * Builds the list adapter for topic cards by handing CardAdapter a TopicCardFactory, the diff
 * callback shared with EventsPageAdapter, and the optional holder.
 */
package com.brarofen.page.topic.card

import com.brarofen.card.CardHolder
import com.brarofen.card.CardAdapter
import com.brarofen.card.event.EventsPageAdapter
import com.brarofen.model.Event

class TopicCardAdapter(
    holder: CardHolder<Event>?
) : CardAdapter<Event>(TopicCardFactory(), EventsPageAdapter.DIFF_CALLBACK, holder) {
    companion object {

        fun create(holder: CardHolder<Event>?): TopicCardAdapter {
            return TopicCardAdapter(holder)
        }
    }
}
