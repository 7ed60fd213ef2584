/*
 * Grid card for a list event that shows the list's icon with its badge, its name, and an unread
 * indicator when the list has unread items. When listInfo is null, nothing list-specific is bound.
 * The class is open, so subclasses inherit both the layout and the click binders.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.model.Event
import com.brarofen.model.ListInfo
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder

open class ListGridCard(
    parent: ViewGroup, holder: CardHolder<Event>?
) : EventCard(parent, holder) {
    override fun layoutResId(): Int {
        return R.layout.card_list_grid
    }

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position)
        event.listInfo?.also { listInfo: ListInfo ->
            listInfo.bindToImageView(
                view.findViewById(ViewIds.icon),
                badgeView = view.findViewById(ViewIds.badge)
            )
            view.findViewById<TextView>(ViewIds.title).text = listInfo.name
            view.findViewById<ImageView>(ViewIds.unread_badge).visibility =
                if (listInfo.hasUnread) View.VISIBLE else View.GONE
        }
    }

    /**
     * This runs at construction, so every instance gets both the article-click and the
     * event-action binders.
     */
    init {
        addBinders(ArticleClickBinder(), EventActionBinder())
    }
}
