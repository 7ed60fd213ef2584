/*
 * Opens ArticleActivity for doc 42 through createIntent, the way the app opens an article. The
 * server answers the article fetch with one music entry and one text paragraph, and the notes call
 * with one note. The test waits until the recycler holds four items, lays it out so that every
 * position gets a view holder, and then checks the card classes in order. It also checks the text
 * bound into the intro card and the note card.
 */
package com.brarofen.page.article

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardAdapter
import com.brarofen.card.event.NoteVentiCard
import com.brarofen.page.article.audio.AudioHeaderCard
import com.brarofen.page.article.audio.AudioIntroCard
import com.brarofen.page.article.raml.ArticleFooterCard
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An article with audio, opened as the user opens an article, shows its audio cards: header, intro (its text), its notes, footer. */
@RunWith(RobolectricTestRunner::class)
class ArticleAudioTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun anArticleWithAudioShowsTheAudioCards() {
        // content_html is a JSON string of RAML elements; its one paragraph supplies the intro
        // card's text.
        server.answer("pool.article.fetchEvent", """{"ok":true,"event":{"type":"article","doc_id":42,
            "article":{"title":"播客","doc_id":42,"musics":[{"url":"https://media.example/1.mp3","duration":90}],
            "content_html":"[{\"id\":\"p1\",\"type\":0,\"text\":{\"text\":\"第一集\"}}]"}}}""")
        server.answer("note.articleAnnotationEvents", """{"ok":true,"events":[{"type":"note","note":{"id":11,"uid":3,
            "doc_id":42,"start":1000,"user":{"uid":3,"name":"听众"},"annotation":{"text":"好听"}}}]}""")
        val activity = Robolectric.buildActivity(ArticleActivity::class.java,
            ArticleActivity.createIntent(RuntimeEnvironment.getApplication(), 42)).setup().get()
        // Safe calls, because the recycler or its adapter may not exist yet while the article is
        // still loading.
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 4 }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Holders exist only after layout: 1080 exactly wide and up to 8000 tall, so all four
        // cards are bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 8000)
        // Every row's holder is expected to be a CardViewHolder; the cast fails otherwise.
        val cards = (0 until 4).map { (list.findViewHolderForAdapterPosition(it) as CardAdapter.CardViewHolder<*>).card }
        assertEquals(listOf(AudioHeaderCard::class.java, AudioIntroCard::class.java, NoteVentiCard::class.java, ArticleFooterCard::class.java),
            cards.map { it.javaClass })
        assertEquals("第一集", cards[1].containerView.findViewById<TextView>(R.id.intro).text.toString().trim())
        assertEquals("听众", cards[2].containerView.findViewById<TextView>(R.id.user_name).text.toString())
    }
}
