package com.brarofen.card.event

import android.view.View
import com.brarofen.card.CardBinder
import com.brarofen.model.Event
import com.brarofen.page.list.ListRouter
import com.brarofen.page.router.Router

/**
 * A tap on the card opens what its event is: a list, else an article (by its reader link).
 */
class ArticleClickBinder : CardBinder<Event> {
    override fun bind(view: View, model: Event, position: Int) {
        view.setOnClickListener {
            val context = view.context
            val listId = model.listInfo?.listId
            val docId = model.docId ?: model.article?.docId
            when {
                listId != null -> context.startActivity(ListRouter.listIntent(context, listId))
                docId != null -> context.startActivity(Router.open(context, "article/$docId"))
            }
        }
    }
}
