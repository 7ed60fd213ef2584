/*
 * A paged adapter asks the factory for each model's card class and turns that class into a view
 * type. It then builds cards of that class by reflection, each sharing the adapter's holder. A
 * view type is an index into cardClasses, which getItemViewType grows as new classes appear. That
 * index must be recorded there before onCreateViewHolder receives it.
 */
package com.brarofen.card

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a paged list of models, each in the card its factory picks.
 */
open class CardAdapter<T : Any>(
    private val factory: CardFactory<T>,
    diffCallback: DiffUtil.ItemCallback<T>,
    private val holder: CardHolder<T>?
) : PagedListAdapter<T, CardAdapter.CardViewHolder<T>>(diffCallback) {

    class CardViewHolder<T>(val card: Card<T>) : RecyclerView.ViewHolder(card.containerView)

    private val cardClasses = mutableListOf<Class<*>>()

    override fun getItemViewType(position: Int): Int {
        /**
         * A position whose item is still null throws here.
         */
        val cls = factory.cardClass(getItem(position)!!).java
        if (cls !in cardClasses) cardClasses.add(cls)
        /**
         * Types follow first-seen order: models mapping to classes A, B, A get types 0, 1, 0.
         */
        return cardClasses.indexOf(cls)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder<T> {
        // Each card class needs a public (ViewGroup, CardHolder) constructor; otherwise
        // getConstructor throws NoSuchMethodException.
        val card = cardClasses[viewType].getConstructor(ViewGroup::class.java, CardHolder::class.java)
            .newInstance(parent, holder) as Card<T>
        return CardViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: CardViewHolder<T>, position: Int) {
        // An item not yet loaded leaves the card as it was last bound.
        val model = getItem(position) ?: return
        viewHolder.card.bind(viewHolder.card.containerView, model, position)
    }
}
