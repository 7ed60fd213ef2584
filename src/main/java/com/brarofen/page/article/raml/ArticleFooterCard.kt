/*
 * Binds the article's end row: its source and date through bindArticleFrom, and a button that
 * opens webUrl, shown only when webUrl is non-empty. Binding also posts
 * /v2/pool.article.reportFinished with the event's doc id on a Pool.UI coroutine. reportedDocId
 * holds the last doc this card reported, so rebinding the same doc sends no second post.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.navigation.LinkAction
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger

/**
 * The end of the article: its source and date, and a link to the original when it has one. Once
 * shown, it reports that the reader finished the article (`/v2/pool.article.reportFinished`).
 */
class ArticleFooterCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder), AnkoLogger {
    override fun layoutResId(): Int = R.layout.article_footer

    /**
     * This field belongs to each card instance. A card bound to doc 1, then doc 2, then doc 1
     * again reports three times, because only a repeat of the last doc is skipped.
     */
    private var reportedDocId: Long? = null

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        if (reportedDocId != event.docId) {
            reportedDocId = event.docId
            val request = ApiRequest.Builder("/v2/pool.article.reportFinished").apply {
                method = Method.POST
                params = mapOf("doc_id" to event.docId.toString())
            }.build()
            val poolContext = PoolContext(view.context)
            // GlobalScope is not tied to the view, so the report keeps running even if the row is
            // recycled or detached before it completes.
            GlobalScope.launch(Pool.UI) { reportArticleFinished(poolContext, request, event) }
        }
        bindArticleFrom(view.findViewById(R.id.from), event)
        val url = event.article?.webUrl
        view.findViewById<TextView>(R.id.action_main).apply {
            visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The listener can only be reached through the button, which is visible only when url
            // is non-empty, and that is what url!! relies on.
            setOnClickListener { LinkAction(url!!).open(view.context) }
        }
    }
}
