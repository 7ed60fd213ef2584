/*
 * Binds a timeline section header by formatting the event's timestamp into a date label with a day
 * or night suffix. The dot icon switches between the light and dark mode images.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.util.TimestampFormatter

class SectionTimelineHeaderCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_section_timeline_header

    override fun bind(view: View, event: Event, position: Int) {
        super.bind(view, event, position);
        val date = TimestampFormatter.format(event.timestamp, true);
        // isDay drives both this suffix and the dot icon below, so the text and the icon always
        // agree.
        val dayTip = if (event.isDay) "日出" else "日落";
        val dateName = view.findViewById<TextView>(R.id.date);
        dateName.text = "$date · $dayTip";

        val dot = view.findViewById<ImageView>(R.id.header_dot);
        dot.setImageResource(
            if (event.isDay) R.drawable.ic_baseline_light_mode_24 else R.drawable.ic_baseline_dark_mode_24
        );
    }
}
