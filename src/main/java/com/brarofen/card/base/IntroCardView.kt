/*
 * A card shows a SingleLineItem as an intro row. After the added binders run, it shows the item's
 * picture when mediaResId is nonzero and the title as its text.
 */
package com.brarofen.card.base

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.Card
import com.brarofen.card.CardHolder

/**
 * An introduction row: an item's picture above its text.
 */
class IntroCardView(parent: ViewGroup, holder: CardHolder<SingleLineItem>?) : Card<SingleLineItem>(parent, holder) {
    override fun layoutResId() = R.layout.card_intro

    override fun bind(view: View, model: SingleLineItem, position: Int) {
        super.bind(view, model, position)
        view.findViewById<ImageView>(R.id.media).apply {
            // Visibility is set on every bind, so a reused card that showed a picture hides it for
            // an item with mediaResId 0.
            visibility = if (model.mediaResId != 0) View.VISIBLE else View.GONE
            if (model.mediaResId != 0) setImageResource(model.mediaResId)
        }
        view.findViewById<TextView>(R.id.text).text = model.title
    }
}
