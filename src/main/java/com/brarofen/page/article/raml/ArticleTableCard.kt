package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement

/**
 * A table of the article (type 4), shown as the plain text the element carries; cells are not
 * laid out.
 */
class ArticleTableCard(parent: ViewGroup, holder: CardHolder<HElement>?) : ArticleCard(parent, holder) {
    override fun layoutResId(): Int = R.layout.article_table_item

    override fun bind(view: View, model: HElement, position: Int) {
        super.bind(view, model, position)
        view.findViewById<TextView>(R.id.text).text = model.text?.text ?: ""
    }
}
