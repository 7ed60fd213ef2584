/*
 * Builds the card adapter for audio article events by pairing AudioCardFactory with the events
 * page diff callback; create only passes the optional holder on to the constructor.
 */
package com.brarofen.page.article.audio

import com.brarofen.card.CardAdapter
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventsPageAdapter
import com.brarofen.model.Event

class AudioCardAdapter(holder: CardHolder<Event>?) : CardAdapter<Event>(
        AudioCardFactory(),
        EventsPageAdapter.DIFF_CALLBACK, holder
) {
  companion object {
    fun create(holder: CardHolder<Event>?): AudioCardAdapter {
      return AudioCardAdapter(holder)
    }
  }


}
