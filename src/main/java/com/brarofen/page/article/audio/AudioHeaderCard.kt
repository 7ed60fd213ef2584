/*
 * Reuses the article header card unchanged for audio events, adding no layout or binding of its
 * own.
 */
package com.brarofen.page.article.audio

import android.view.ViewGroup
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.page.article.raml.ArticleHeaderCard

class AudioHeaderCard(parent: ViewGroup, holder: CardHolder<Event>?) :
        ArticleHeaderCard(parent, holder)
