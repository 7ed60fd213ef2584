package com.brarofen.page.article.raml

import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement

/**
 * A rule between parts of the article (type 11): a thin line.
 */
class ArticleSeparatorCard(parent: ViewGroup, holder: CardHolder<HElement>?) : ArticleCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_separator_item
}
