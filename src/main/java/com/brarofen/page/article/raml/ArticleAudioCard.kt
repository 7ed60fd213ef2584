/*
 * Binds an audio element of an article to a row with a title, a duration and a play/pause button.
 * The holder's "playAudio" entry is what links this row to the other rows: it records the playing
 * element, and each bind compares itself against it.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement
import com.brarofen.util.TimestampFormatter

@Keep
class ArticleAudioCard(parent: ViewGroup, holder: CardHolder<HElement>?) :
        ArticleCard(parent, holder) {

    /**
     * A null duration yields the placeholder; otherwise seconds become milliseconds for
     * TimestampFormatter, e.g. 90 becomes 90000.
     */
    private fun formatSeconds(totalSeconds: Long?): String {
        if (totalSeconds == null)
            return "--:--"

        return TimestampFormatter.formatDuration(totalSeconds * 1000L)
    }


    override fun layoutResId(): Int = R.layout.article_audio_item

    override fun bind(view: View, model: HElement, position: Int) {

        // A missing or empty media title falls back to the fixed label.
        view.findViewById<TextView>(R.id.title).text =
                if (model.media?.title.isNullOrEmpty()) "音频" else model.media!!.title
        if (model.media?.title.isNullOrEmpty())
            view.findViewById<TextView>(R.id.title).text = "音频"


        view.findViewById<TextView>(R.id.meta).text =
                formatSeconds(model.media?.duration)

        // Only the element matching the holder's current value by isSameItem shows the pause icon;
        // every other row shows play.
        val playAudio = holder?.get("playAudio")

        view.findViewById<FloatingActionButton>(R.id.play_btn).setImageResource(
                if (playAudio != null && playAudio.isSameItem(model))
                    R.drawable.ic_pause_24px
                else
                    R.drawable.ic_play_arrow_24px
        )
        view.findViewById<FloatingActionButton>(R.id.play_btn)
                .setOnClickListener {
                    // A click only records this element under "playAudio" in the holder; the card
                    // itself starts no playback.
                    holder?.put("playAudio", model)
                }
    }
}
