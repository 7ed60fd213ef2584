/*
 * Icon card for a list event that uses Glide to load the list's icon into a circle-cropped image.
 * A white circle placeholder shows while the icon loads. Nothing is loaded when listInfo is null.
 * Only article-click handling is added as a binder.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brarofen.R
import com.brarofen.model.Event
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder

class ListInfoIconCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId(): Int {
        return R.layout.card_list_icon
    }

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        event.listInfo?.let { listInfo ->
            Glide.with(view.context)
                .load(listInfo.icon)
                .placeholder(R.drawable.circle_white)
                .apply(RequestOptions.circleCropTransform()).also { requestBuilder ->
                    listInfo.contentType?.also {
                        // A "podcast" or "rss" content type gets default_feed as its error image;
                        // a null or any other type sets no error image here.
                        when {
                            it == "podcast" || it == "rss" -> {
                                requestBuilder
                                    .error(R.drawable.default_feed)
                            }
                        }
                    }
                }
                .into(view.findViewById<ImageView>(ViewIds.icon))
        }
    }

    init {
        addBinders(ArticleClickBinder())
    }
}
