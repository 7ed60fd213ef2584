/*
 * Binds an article's video element into a card that shows a cover image and play button until
 * playback starts, then swaps them for an embedded JzvdStd player. Each play tap stores the model
 * under the holder's "playVideo" key, and every bind compares that entry with its model, so a
 * rebound card for that item stays in the playing state. The video frame is sized from a scaled
 * parent width at a 4:3 ratio.
 */
package com.brarofen.page.article.raml

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JzvdStd

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.raml.model.HElement
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.ImageUtils


import org.jetbrains.anko.sdk27.coroutines.onClick

class ArticleVideoCard(parent: ViewGroup, holder: CardHolder<HElement>?) :
    ArticleCard(parent, holder) {

    /**
     * Computed once on first access, from the parent's width at that moment, and reused for every
     * later bind of this card.
     */
    private val fullWidth: Int by lazy {
        TextAppearanceStyler.instance.scaledWidth(parent.context, parent.width)
    }


    override fun layoutResId(): Int = R.layout.article_video_item

    override fun bind(view: View, model: HElement, position: Int) {
        val coverImg = view.findViewById<ImageView>(R.id.thumbnail)
        coverImg?.let { ImageUtils.loadImage(it, model.media?.cover) }
        if (model.media != null) {
            val width = fullWidth
            val container = view.findViewById<FrameLayout>(R.id.video_container)
            val lp = container.layoutParams
            lp.width = width
            // Height is three quarters of the width with integer division, e.g. width 1081 gives
            // 3243 / 4 = 810.
            lp.height = width * 3 / 4
        }

        // video title
        view.findViewById<TextView>(R.id.caption)?.let {
            it.visibility = if (model.media?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.caption)?.let {
            it.text = model.media?.title
        }
        val lastPlayedVal = holder?.get("playVideo")
        // Bound views can be reused, so each bind sets the state explicitly: playing only for the
        // item last stored in the holder, cover and button otherwise.
        if (lastPlayedVal != null && lastPlayedVal.isSameItem(model)) {
            updatePlayStatus(view, true)
        }else {
            updatePlayStatus(view, false)
        }

        view.findViewById<FloatingActionButton>(R.id.play_btn)?.let {
            // The source is loaded before the player's start button is clicked, and the model is
            // recorded so later binds restore the playing state.
            it.setOnClickListener {
                updatePlayStatus(view, true)
                view.findViewById<JzvdStd>(R.id.video_player)?.setUp(
                    model.media?.source,
                    null
                )
                view.findViewById<JzvdStd>(R.id.video_player)?.startButton?.performClick()
                holder?.put("playVideo", model)
            }
        }

        // the player gets a coroutine click handler that does nothing
        view.findViewById<JzvdStd>(R.id.video_player)?.let {
            it.onClick { }
        }
    }

    /**
     * Exactly one side is visible: the player alone while playing, the cover and play button
     * otherwise; absent views are skipped.
     */
    private fun updatePlayStatus(view: View, onPlaying: Boolean) {
        if (onPlaying) {
            view.findViewById<ImageView>(R.id.thumbnail)?.visibility = View.GONE
            view.findViewById<FloatingActionButton>(R.id.play_btn)?.visibility = View.GONE
            view.findViewById<JzvdStd>(R.id.video_player)?.visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.thumbnail)?.visibility = View.VISIBLE
            view.findViewById<FloatingActionButton>(R.id.play_btn)?.visibility = View.VISIBLE
            view.findViewById<JzvdStd>(R.id.video_player)?.visibility = View.GONE
        }
    }
}
