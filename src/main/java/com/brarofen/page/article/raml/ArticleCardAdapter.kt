/*
 * Adapter for an article's mixed list of markup elements and events. It builds cards through
 * ArticleCardFactory and lets DiffUtil match old and new items with a callback that compares each
 * kind by its own rule.
 */
package com.brarofen.page.article.raml

import androidx.recyclerview.widget.DiffUtil
import com.brarofen.card.CardAdapter
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.model.Renderable
import com.brarofen.raml.model.HElement

class ArticleCardAdapter(
        holder: CardHolder<Renderable>?
) : CardAdapter<Renderable>(
        ArticleCardFactory(),
        DIFF_CALLBACK,
        holder
) {

    companion object {
        /**
         * Items of different kinds, or Renderables that are neither HElement nor Event, never
         * match, so DiffUtil treats them as a removal plus an insertion.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Renderable>() {
            override fun areContentsTheSame(oldItem: Renderable, newItem: Renderable): Boolean {
                return when {
                    oldItem is HElement && newItem is HElement ->
                        oldItem.isSameContent(newItem)
                    // Events count as equal in content whenever their ids match, so an event with
                    // the same id but changed fields is not rebound after a diff.
                    oldItem is Event && newItem is Event ->
                        oldItem.id == newItem.id
                    else ->
                        false
                }
            }

            override fun areItemsTheSame(oldItem: Renderable, newItem: Renderable): Boolean {
                return when {
                    oldItem is HElement && newItem is HElement ->
                        oldItem.isSameItem(newItem)
                    oldItem is Event && newItem is Event ->
                        oldItem.id == newItem.id
                    else ->
                        false
                }
            }
        }

        fun create(holder: CardHolder<Renderable>?): ArticleCardAdapter {
            return ArticleCardAdapter(holder)
        }
    }
}
