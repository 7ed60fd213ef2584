package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.navigation.LinkAction
import org.jetbrains.anko.AnkoLogger

/**
 * The end of the article: its source and date, and a link to the original when it has one. (The
 * tree names no endpoint that takes the reader's finish, so reportArticleFinished is not sent.)
 */
class ArticleFooterCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder), AnkoLogger {
    override fun layoutResId(): Int = R.layout.article_footer

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        bindArticleFrom(view.findViewById(R.id.from), event)
        val url = event.article?.webUrl
        view.findViewById<TextView>(R.id.action_main).apply {
            visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { LinkAction(url!!).open(view.context) }
        }
    }
}
