package com.brarofen.page.article.raml

import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement

/**
 * A break between parts of the article (type 10): a blank line.
 */
class ArticleBreakCard(parent: ViewGroup, holder: CardHolder<HElement>?) : ArticleCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_break_item
}
