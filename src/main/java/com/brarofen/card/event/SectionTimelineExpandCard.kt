/*
 * Binds an event to a timeline expand card: it picks a dashed or solid connecting line, shows the
 * event's unfinishNumber in the title and makes the article layout visible. Tapping that layout
 * stores the event in the shared holder under "expandHidden" for other code to act on.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import org.jetbrains.anko.sdk27.coroutines.onClick

class SectionTimelineExpandCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_section_timeline_expand

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position);

        // Only the exact value "positionAsSingle" gets the dashed line; a null cardConfig or any
        // other position falls to the solid line.
        val template = event.cardConfig?.position;
        val lineFrom = view.findViewById<ImageView>(R.id.line_from);
        if (template == "positionAsSingle") {
            lineFrom.setBackgroundResource(R.drawable.line_dash_vertical);
        } else {
            lineFrom.setBackgroundResource(R.drawable.line_solid_vertical);
        }

        val title = view.findViewById<TextView>(R.id.expand_title);
        title.text = " "  + event.unfinishNumber + " 篇马克但未读的文章"

        val articleLayout =  view.findViewById<LinearLayout>(R.id.expand_article_layout);
        articleLayout.visibility = View.VISIBLE

        val expandLayout = view.findViewById<LinearLayout>(R.id.expand_article_layout);
        // Coroutine click handler with the default context
        expandLayout.onClick {
            // With a null holder the click does nothing.
            holder?.put("expandHidden", event)
        }
    }
}
