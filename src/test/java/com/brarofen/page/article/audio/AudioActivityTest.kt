package com.brarofen.page.article.audio

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.card.CardAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An audio article shows its audio cards: header, intro (its text), footer. */
@RunWith(RobolectricTestRunner::class)
class AudioActivityTest {
    @get:Rule
    val server = ReaderServer()

    @Test
    fun anArticleWithAudioShowsTheAudioCards() {
        server.answer("pool.article.fetchEvent", """{"ok":true,"event":{"type":"article","doc_id":42,
            "article":{"title":"播客","doc_id":42,"content_html":"[{\"id\":\"p1\",\"type\":0,\"text\":{\"text\":\"第一集\"}}]"}}}""")
        val activity = Robolectric.buildActivity(AudioActivity::class.java,
            AudioActivity.createIntent(RuntimeEnvironment.getApplication(), 42)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        val cards = (0 until 3).map { (list.findViewHolderForAdapterPosition(it) as CardAdapter.CardViewHolder<*>).card }
        assertEquals(listOf(AudioHeaderCard::class.java, AudioIntroCard::class.java), cards.take(2).map { it.javaClass })
        assertEquals("第一集", cards[1].containerView.findViewById<TextView>(R.id.intro).text.toString().trim())
    }
}
