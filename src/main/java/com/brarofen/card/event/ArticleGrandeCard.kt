package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.util.loadImage

/**
 * An article in the large style: its cover, title and summary, and its source and date; a tap
 * opens it.
 */
class ArticleGrandeCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    init {
        addBinders(ArticleClickBinder())
    }

    override fun layoutResId(): Int = R.layout.card_article_grande

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        val article = event.article ?: return
        view.findViewById<ImageView>(R.id.cover).apply {
            visibility = if (article.coverUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            loadImage(article.coverUrl)
        }
        view.findViewById<TextView>(R.id.title).text = article.title
        view.findViewById<TextView>(R.id.snippet).text = article.introOrPreview
        // A config asking for no artist leaves the source's icon out.
        bindArticleFrom(view.findViewById(R.id.from), event, hideIcon = cardConfig(event)?.artist == "none")
    }
}
