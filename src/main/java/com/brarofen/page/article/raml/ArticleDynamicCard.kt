/*
 * Renders an article element whose card content is loaded on demand, by embedding an event card
 * inside the list item. bind records the element's card as boundCard, then renders at once if the
 * card is already loaded, or clears the container and starts card.load. bindCard turns the card's
 * type and topic into an Event and then either rebinds the existing child's EventCard or builds a
 * new one through addDynamicCard.
 */
package com.brarofen.page.article.raml

import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.brarofen.R
import com.brarofen.api.Caller
import com.brarofen.card.Card
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.card.event.TopicPremiumCard
import com.brarofen.model.Event
import com.brarofen.raml.model.HCard
import com.brarofen.raml.model.HElement
import org.jetbrains.anko.AnkoLogger

class ArticleDynamicCard(
    parent: ViewGroup,
    parentHolder: CardHolder<HElement>?
) : ArticleCard(parent, parentHolder), AnkoLogger {

    /**
     * Holds the card this holder most recently bound, so a load that finishes after the holder has
     * been recycled can be detected and ignored.
     */
    private var boundCard: HCard? = null

    override fun layoutResId() = R.layout.article_card_item

    override fun bind(view: View, model: HElement, position: Int) {
        super.bind(view, model, position)

        val container = view as ViewGroup
        // The element must carry a card; a null card throws here.
        val card = model.card!!
        boundCard = card

        if (card.loaded) {
            bindCard(card)
        } else {
            // Removing old children keeps a recycled holder from showing the previous item's card
            // while the load is pending.
            container.removeAllViews()
            val context = container.context
            card.load(Caller(context) {
                // The identity check drops the callback if the holder was rebound to another card,
                // or if the load failed.
                if (it.ok && boundCard === card) {
                    bindCard(card)
                }
            })
        }
    }

    private fun bindCard(card: HCard) {
        val container = containerView as ViewGroup
        // Reuse depends on the container's R.id.card tag and on the embedded card being its first
        // child.
        val lastCard = container.getTag(R.id.card)
        // Reuse the existing child view when the container already shows the same card.
        val view =
            if (lastCard is HCard && lastCard.id == card.id && lastCard.type == card.type) container.getChildAt(0) else null
        val model =
            Event(type = card.type, topic = card.topic)
        if (view == null) {
            // Level 4 is Log.INFO, so this message appears only when INFO logging is enabled for
            // the tag.
            if (Log.isLoggable(loggerTag, 4)) Log.i(loggerTag, "new dynamic card for $model")
            container.removeAllViews()
            addDynamicCard(container, model)
        } else {
            if (Log.isLoggable(loggerTag, 4)) Log.i(loggerTag, "old dynamic card for $model")
            // The child's tag holds the card stored by addDynamicCard, and that card is rebound in
            // place with position 0.
            val eventCard = view.getTag(R.id.card) as EventCard
            eventCard.bind(eventCard.containerView, model, 0)
        }
    }

    private fun addDynamicCard(parent: ViewGroup, event: Event) {
        var newCard: Card<Event>? = null
        // Only "topic" produces a card; any other type leaves the container empty.
        when (event.type) {
            "topic" -> newCard = TopicPremiumCard(parent, null)
        }
        if (newCard != null) {
            newCard.bind(newCard.containerView, event, 0)
            newCard.containerView.setTag(R.id.card, newCard)
            parent.addView(newCard.containerView)
        }
    }
}
