/*
 * An adapter for pages of events picks each event's card class from its type string and gives the
 * holder to every card it creates. DIFF_CALLBACK decides which rows changed when a new page list
 * arrives, and create only calls the constructor.
 */
package com.brarofen.card.event

import androidx.recyclerview.widget.DiffUtil
import com.brarofen.card.CardAdapter
import com.brarofen.card.CardFactory
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import kotlin.reflect.KClass

/**
 * A page of events, each in the card of its type.
 */
class EventsPageAdapter(holder: CardHolder<Event>?) : CardAdapter<Event>(EventCardFactory(), DIFF_CALLBACK, holder) {

    class EventCardFactory : CardFactory<Event> {
        /**
         * Matching is exact and case-sensitive. Any other value, such as "Article", is shown by
         * UnknownCard.
         */
        override fun cardClass(model: Event): KClass<*> = when (model.type) {
            "prompt" -> PromptCard::class
            "section" -> SubHeaderTextCard::class
            "article" -> ArticleGrandeCard::class
            "list" -> ListSingleLineCard::class
            "user" -> UserGrandeCard::class
            "userTwoLine" -> UserTwoLineCard::class
            "userMeta" -> UserProfileMetaCard::class
            "userSubscription" -> UserProfileSubscriptionCard::class
            "userMark" -> UserProfileMarkCard::class
            "userCarousel" -> SectionListUserCarouselCard::class
            "jumbotron" -> JumbotronCompactCard::class
            else -> UnknownCard::class
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Event>() {
            // An item's identity is its type plus its id, so the same id under "article" and
            // "list" counts as two different items.
            override fun areItemsTheSame(oldItem: Event, newItem: Event) = oldItem.type == newItem.type && oldItem.id == newItem.id

            // Content uses Event's equals; any difference rebinds the row in place.
            override fun areContentsTheSame(oldItem: Event, newItem: Event) = oldItem == newItem
        }

        fun create(holder: CardHolder<Event>?) = EventsPageAdapter(holder)
    }
}
