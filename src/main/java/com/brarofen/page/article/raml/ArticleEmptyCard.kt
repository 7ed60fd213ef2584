package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event

/**
 * A row that says the page has nothing to show here (the event's text, else a plain word).
 */
class ArticleEmptyCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_empty

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        view.findViewById<TextView>(R.id.tip).text = event.normalText ?: "暂无内容"
    }
}
