package com.brarofen.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoLogger

/**
 * One card of a list: its layout (layoutResId), inflated into parent once, and the binding of a
 * model to it; the binders added to it bind after the card's own bind.
 */
abstract class Card<T>(private val parent: ViewGroup, val holder: CardHolder<T>?) : AnkoLogger {
    private val binders = mutableListOf<CardBinder<T>>()

    val containerView: View by lazy { LayoutInflater.from(parent.context).inflate(layoutResId(), parent, false) }

    abstract fun layoutResId(): Int

    fun addBinders(vararg binders: CardBinder<T>) {
        this.binders.addAll(binders)
    }

    open fun bind(view: View, model: T, position: Int) {
        binders.forEach { it.bind(view, model, position) }
    }
}
