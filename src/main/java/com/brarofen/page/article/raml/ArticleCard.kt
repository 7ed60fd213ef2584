/*
 * Common base for article cards, fixing the card model type to HElement for their bind methods.
 */
package com.brarofen.page.article.raml

import android.view.ViewGroup
import androidx.annotation.Keep
import com.brarofen.card.Card
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement

@Keep
abstract class ArticleCard(
        parent: ViewGroup,
        holder: CardHolder<HElement>?
) : Card<HElement>(parent, holder)
