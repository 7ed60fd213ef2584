/*
 * Binds an event's article details into a card view: the first writer's avatar and name, a source
 * icon or logotype, and a meta line of source name and date. bindArticleBylines shows the writer,
 * then hands off to bindArticleFrom with the icon and source name hidden, so only the date
 * remains. bindArticleFrom chooses a logotype, a rounded icon or no icon, sizes the icon view and
 * colours the date with a span. When the name is shown, it also makes the whole view open the
 * source's list. cardConfig prefers the event's own config over the holder's.
 */
package com.brarofen.card.event

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep

import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.Card
import com.brarofen.card.CardHolder
import com.brarofen.util.ImageOptions
import com.brarofen.util.loadImage
import com.brarofen.model.CardConfig
import com.brarofen.model.Event
import com.brarofen.page.list.ListRouter
import com.brarofen.theme.TextAppearanceStyler

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Base for event cards; the binding helpers only write into child views found by id in the given
 * view.
 */
@Keep
abstract class EventCard(parent: ViewGroup, holder: CardHolder<Event>?) : Card<Event>(parent, holder) {

    /**
     * When the event has no article this returns at once, so neither the byline nor the meta line
     * is bound.
     */
    fun bindArticleBylines(view: View, event: Event, hideDate: Boolean = false, highlightDate: Boolean = false) {
        val article = event.article ?: return
        val user = article.writers.firstOrNull()
        if (user != null) {
            view.findViewById<ImageView>(ViewIds.user_avatar).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.user_name).visibility = View.VISIBLE
            view.findViewById<ImageView>(ViewIds.user_avatar).loadImage(user.avatar, ImageOptions.Builder().apply { rounded = true }.build())
            view.findViewById<TextView>(ViewIds.user_name).text = user.name
        } else {
            view.findViewById<ImageView>(ViewIds.user_avatar).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.user_name).visibility = View.GONE
        }

        // The byline takes the place of the source icon and name; only the date is shown.
        bindArticleFrom(view, event, true, true, hideDate, highlightDate)
    }

    /**
     * hasSource means the source name may accompany the icon: true with hideIcon or without a
     * logotype, false only when a logotype is shown.
     */
    fun bindArticleFrom(view: View, event: Event, hideIcon: Boolean = false, hideSource: Boolean = false, hideDate: Boolean = false, highlightDate: Boolean = false) {
        val source = event.originalListInfo

        // The icon height is 20 converted to pixels; the width starts equal to it, giving a
        // square.
        val iconSide = TextAppearanceStyler.instance.toPx(20).toInt()
        var iconWidth = iconSide
        val icon = view.findViewById<ImageView>(R.id.icon)
        val hasSource = if (hideIcon) {
            icon?.visibility = View.GONE
            true
        } else {
            source?.logotypeInfo?.let { logotype ->
                icon?.visibility = View.VISIBLE
                // Logotypes with a height of zero keep the square width.
                if (logotype.height > 0) {
                    iconWidth = logotype.computeWidth(iconSide)
                }
                icon.loadImage(logotype.url)
                // The logotype already shows the source, so its name is left out.
                false
            }
                    ?: source?.icon.let { url ->
                        if (url.isNullOrEmpty()) {
                            icon?.visibility = View.GONE
                        } else {
                            icon?.visibility = View.VISIBLE
                            icon.loadImage(source?.icon, ImageOptions.Builder().apply { rounded = true }.build())
                        }
                        true
                    }
        }

        // The size is set even when the icon is hidden.
        icon.layoutParams.apply {
            width = iconWidth
            height = iconSide
        }

        val metaString = SpannableStringBuilder().apply {
            if (hasSource && !hideSource) {
                source?.name?.let { append(it) }
            }
            // splitIndex is where the date starts. With a 4-character name and a 5-character date,
            // the text is name plus " · " plus date (12 characters), and the span covers 4 to 12.
            val splitIndex = length

            if (!hideDate) {
                val date = event.article?.dateString
                append(if (splitIndex > 0) " · ${date}" else date)

                // A highlighted date uses the error colour; otherwise it is gray40.
                val color = if (highlightDate) {
                    TextAppearanceStyler.instance.resolveColor(view.context, R.attr.colorError)
                } else {
                    TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray40)
                }
                setSpan(ForegroundColorSpan(color), splitIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        view.findViewById<TextView>(R.id.meta).text = metaString

        // The click handler is attached only when the name is displayed; listId must be non-null
        // here.
        if (hasSource && !hideSource && source != null) {
            view.onClick {
                view.context.startActivity(ListRouter.listIntent(view.context, source.listId!!))
            }
        }
    }

    /**
     * The event's own config wins; otherwise the holder's "cardConfig" entry is used, or null when
     * there is no holder.
     */
    fun cardConfig(event: Event): CardConfig? = if (event.cardConfig != null) {
        event.cardConfig
    } else {
        holder?.get("cardConfig")?.cardConfig
    }
}
