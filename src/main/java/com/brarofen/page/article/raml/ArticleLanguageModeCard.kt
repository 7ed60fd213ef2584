package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event

/**
 * The language switch of an article written in several languages: a tap puts the event in the
 * holder under "languageMode", for the screen to change the language shown.
 */
class ArticleLanguageModeCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_language_mode

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        view.findViewById<TextView>(R.id.action_main).setOnClickListener {
            holder?.put("languageMode", event)
        }
    }
}
