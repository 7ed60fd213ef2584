package com.brarofen.page.article.raml

import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement

/**
 * The card of an element no card knows: it shows nothing.
 */
class ArticleUnknownCard(parent: ViewGroup, holder: CardHolder<HElement>?) : ArticleCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.card_unknown
}
