package com.brarofen.card.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.common.item.HistoryItem

/**
 * A list row made for parent (not attached to it): its containerView shows an item's title and,
 * for a SingleLineItem, its value at the end; listener, when given, takes the row's clicks.
 */
class HistoryItemView(parent: ViewGroup, listener: View.OnClickListener?) {
    val containerView: View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false).apply {
            listener?.let { setOnClickListener(it) }
        }

    fun bind(view: View, item: Any, index: Int) {
        val title = view.findViewById<TextView>(R.id.title)
        val token = view.findViewById<TextView>(R.id.token)
        val divider = when (item) {
            is SingleLineItem -> {
                title.text = item.title
                token.text = item.token
                token.visibility = if (item.token == null) View.GONE else View.VISIBLE
                item.showDivider
            }
            is HistoryItem -> {
                title.text = item.title
                token.text = item.token
                token.visibility = if (item.token == null) View.GONE else View.VISIBLE
                item.showDivider
            }
            else -> {
                title.text = item.toString()
                true
            }
        }
        view.findViewById<View>(R.id.divider).visibility = if (divider) View.VISIBLE else View.GONE
    }
}
