/*
 * Adds no behaviour: a ListUserCarouselCard built with null as its third argument.
 */
package com.brarofen.card.event

import android.view.ViewGroup
import com.brarofen.card.CardHolder
import com.brarofen.model.Event

class SectionListUserCarouselCard(
    parent: ViewGroup,
    holder: CardHolder<Event>?
) : ListUserCarouselCard(parent, holder, null)
