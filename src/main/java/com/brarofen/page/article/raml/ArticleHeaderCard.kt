/*
 * Binds an event's article to the article header layout, after the base event card's own binding.
 * The title is set and opens the article's web link only for public articles with a non-empty
 * link. Fetched articles show the logo row and the first writer's avatar and name, while unfetched
 * ones hide all three. bindArticleFrom then runs on the from row, and for fetched articles on the
 * logo row first.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.navigation.LinkAction
import com.brarofen.util.ImageOptions
import com.brarofen.util.loadImage
import org.jetbrains.anko.sdk27.coroutines.onClick

open class ArticleHeaderCard(val parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_header

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        // With no article, the method returns after the base binding and leaves the header views
        // as they were.
        val article = event.article ?: return

        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = article.title
        // Both checks must pass, so a public article with a null webUrl gets no click handler.
        if (event.article?.copyrightType == "public" /*Copyright type is public*/
            && !event.article?.webUrl.isNullOrEmpty()) {
            titleView.onClick {
                LinkAction(event.article?.webUrl!!).open(view.context)
            }
        } else {
            // Clearing the listener keeps a handler set by an earlier bind of this view from
            // staying active for an article that fails the check.
            titleView.setOnClickListener(null)
        }

        if (article.isFetched) {
            // For fetched article.
            view.findViewById<LinearLayout>(R.id.logo).apply {
                visibility = View.VISIBLE
            }
            val from = view.findViewById<LinearLayout>(R.id.from)
            bindArticleFrom(
                view.findViewById(R.id.logo),
                event
            )
            // Only the first writer is shown, and an empty writers list hides both the avatar and
            // the name.
            val user = article.writers.firstOrNull()
            if (user != null) {
                from.findViewById<ImageView>(R.id.user_avatar).visibility = View.VISIBLE
                from.findViewById<TextView>(R.id.user_name).visibility = View.VISIBLE

                from.findViewById<ImageView>(R.id.user_avatar).loadImage(
                    user.avatar,
                    ImageOptions.Builder().apply {
                        circle = true
                    }.build()
                )

                from.findViewById<TextView>(R.id.user_name).text = user.name
            } else {
                from.findViewById<ImageView>(R.id.user_avatar).visibility = View.GONE
                from.findViewById<TextView>(R.id.user_name).visibility = View.GONE
            }

            bindArticleFrom(
                from,
                event
            )
        } else {
            // For unfetched article.
            view.findViewById<LinearLayout>(R.id.logo).apply {
                visibility = View.GONE
            }
            val from = view.findViewById<LinearLayout>(R.id.from)
            // Hiding these explicitly keeps a writer shown by an earlier fetched bind from
            // remaining visible.
            from.findViewById<ImageView>(R.id.user_avatar).visibility = View.GONE
            from.findViewById<TextView>(R.id.user_name).visibility = View.GONE

            bindArticleFrom(
                from,
                event
            )
        }
    }
}
