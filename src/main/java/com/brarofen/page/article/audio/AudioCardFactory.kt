package com.brarofen.page.article.audio

import com.brarofen.card.CardFactory
import com.brarofen.card.event.NoteVentiCard
import com.brarofen.card.event.UnknownCard
import com.brarofen.model.Event
import com.brarofen.page.article.raml.ArticleFooterCard
import kotlin.reflect.KClass

/**
 * The cards of an audio article (AudioCardSource's events): its header, intro, notes and footer.
 */
class AudioCardFactory : CardFactory<Event> {
    override fun cardClass(model: Event): KClass<*> = when (model.type) {
        "header" -> AudioHeaderCard::class
        "intro" -> AudioIntroCard::class
        "note" -> NoteVentiCard::class
        "footer" -> ArticleFooterCard::class
        else -> UnknownCard::class
    }
}
