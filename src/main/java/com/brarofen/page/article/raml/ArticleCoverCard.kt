/*
 * Binds the article's cover into an image view, taking the hero image before the cover URL and
 * hiding the view when neither gives a URL.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.util.loadImage

/**
 * The article's cover across the page: its hero image, else its first cover; none hides it.
 */
class ArticleCoverCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_cover

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // The hero's url wins whenever it is not null. For example, a hero url of "" is chosen
        // over coverUrl, and the isNullOrEmpty check below then hides the image.
        val url = event.article?.hero?.url ?: event.article?.coverUrl
        val image = view.findViewById<ImageView>(R.id.cover)
        image.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        image.loadImage(url)
    }
}
