/*
 * Chooses the card class that renders each article model. cardClass dispatches on the model's
 * runtime type: an HElement goes through a numeric type-code table, an Event through a string type
 * table, and anything else gets ArticleUnknownCard. Codes without a match fall back to
 * ArticleUnknownCard for elements and to the shared UnknownCard for events, so a new code shows an
 * unknown card instead of failing.
 */
package com.brarofen.page.article.raml

import com.brarofen.card.CardFactory
import com.brarofen.card.event.ArticleGrandeCard
import com.brarofen.card.event.ListSubscribeGridCard
import com.brarofen.card.event.NoteVentiCard
import com.brarofen.card.event.SubHeaderTextCard
import com.brarofen.card.event.UnknownCard
import com.brarofen.model.Event
import com.brarofen.model.Renderable
import com.brarofen.raml.model.HElement

import org.jetbrains.anko.AnkoLogger

import kotlin.reflect.KClass

class ArticleCardFactory : CardFactory<Renderable>, AnkoLogger {
    override fun cardClass(model: Renderable): KClass<*> {
        return when (model) {
            is HElement -> handleHElement(model)
            is Event -> handleEvent(model)
            else -> ArticleUnknownCard::class
        }
    }

    // Maps the element's numeric type code to its card.
    private fun handleHElement(model: HElement): KClass<*> = when (model.type) {
        // The codes are not contiguous (0–4, 10, 11, 13), so a value such as 5 or 12 reaches the
        // else branch.
        0 -> ArticleTextCard::class
        1 -> ArticleImageCard::class
        10 -> ArticleBreakCard::class
        2 -> ArticleVideoCard::class
        3 -> ArticleAudioCard::class
        11 -> ArticleSeparatorCard::class
        4 -> ArticleTableCard::class
        13 -> ArticleDynamicCard::class
        else -> ArticleUnknownCard::class
    }

    /**
     * Event types are matched as exact, case-sensitive strings, so "Cover" or "list " falls to
     * UnknownCard.
     */
    private fun handleEvent(model: Event): KClass<*> = when (model.type) {
        "cover" -> ArticleCoverCard::class
        "authors" -> ArticleAuthorsCard::class
        "header" -> ArticleHeaderCard::class
        "footer" -> ArticleFooterCard::class
        "empty" -> ArticleEmptyCard::class
        "section" -> SubHeaderTextCard::class
        "note" -> NoteVentiCard::class
        "article" -> ArticleGrandeCard::class
        "list" -> ListSubscribeGridCard::class
        "payment" -> ArticlePaymentCard::class
        "languageMode" -> ArticleLanguageModeCard::class
        else -> UnknownCard::class
    }
}
