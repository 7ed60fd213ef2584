/*
 * Binds a section subheader whose title comes from the event's section. The holder's "action_icon"
 * entry decides whether a menu icon is shown and which image it uses. The event's style picks the
 * title's text appearance, and tapping the menu writes the event into the holder under
 * "clickView".
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.theme.TextAppearanceStyler
import kotlinx.android.synthetic.main.card_section_header_text.view.*

class SubHeaderTextCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {
    override fun layoutResId() = R.layout.card_section_header_text

    override fun bind(view: View, model: Event, position: Int) {
        super.bind(view, model, position);

        val title = view.findViewById<TextView>(R.id.title)
        title.text = model.section?.title

        // 决定标题区域的动作
        val actionItem: Event? = holder?.get("action_icon");
        // A null holder, a missing entry or a hidden entry all hide the menu.
        if (actionItem == null || actionItem.isHidden) {
            view.menu.isGone = true;
        } else {
            view.menu.isVisible = true;
            // 根据不同的type采用不同的icon
            view.menu.setImageResource(
                when (actionItem.type) {
                    "edit" -> R.drawable.ic_edit_24px;
                    else -> R.drawable.ic_baseline_navigate_next_24;
                }
            );
        }

        // Only the exact style "normal" gets the caption appearance; a null or any other style
        // gets subtitle.
        when (model.style) {
            "normal" -> TextAppearanceStyler.instance.apply(view.title, R.attr.textAppearanceCaption1)
            else -> TextAppearanceStyler.instance.apply(view.title, R.attr.textAppearanceSubtitle1);
        }

        view.menu.setOnClickListener {
            holder?.put("clickView", model);
        }
    }
}
