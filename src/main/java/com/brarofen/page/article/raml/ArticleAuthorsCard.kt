/*
 * Shows the names of the article's writers in a single text view, extending EventCard's usual
 * binding.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event

/**
 * The writers of the article, under its end, by name.
 */
class ArticleAuthorsCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_authors

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // Names are joined with "、", so writers A and B give "A、B". An event with no article or no
        // writers gets an empty text.
        view.findViewById<TextView>(R.id.user_name).text =
            event.article?.writers.orEmpty().map { it.name }.joinToString("、")
    }
}
