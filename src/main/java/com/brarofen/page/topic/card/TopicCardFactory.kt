package com.brarofen.page.topic.card

import com.brarofen.card.CardFactory
import com.brarofen.model.Event
import com.brarofen.model.Topic
import kotlin.reflect.KClass

/**
 * Picks the card of a topic's event: a "cover" event shows the topic's cover; any other shows the
 * topic by its type (a vote its options, a choice its two sides, a discussion its title and text).
 */
class TopicCardFactory : CardFactory<Event> {
    override fun cardClass(model: Event): KClass<*> = when {
        model.type == "cover" -> TopicCoverCard::class
        model.topic?.type == Topic.TYPE_VOTE -> TopicVoteCard::class
        model.topic?.type == Topic.TYPE_CHOICE -> TopicChoiceCard::class
        else -> TopicInfoCard::class
    }
}
