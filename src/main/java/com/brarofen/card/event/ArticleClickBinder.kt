package com.brarofen.card.event

import android.content.Intent
import android.net.Uri
import android.view.View
import com.brarofen.card.CardBinder
import com.brarofen.model.Event
import com.brarofen.page.list.ListRouter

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
                docId != null -> context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("qingmang://article/$docId")).setPackage(context.packageName))
            }
        }
    }
}
