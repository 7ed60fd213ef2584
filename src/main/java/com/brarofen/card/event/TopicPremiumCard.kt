/*
 * Binds a topic event into a card whose height matches a scaled width of the parent. When the
 * topic supplies a background colour, that colour and the topic's text colour are applied;
 * otherwise theme colours are used. The type, title and participant-count texts and the chip label
 * are then filled in. Tapping the card opens TopicActivity for the topic's id.
 */
package com.brarofen.card.event

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.chip.Chip
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.page.topic.TopicActivity
import com.brarofen.theme.TextAppearanceStyler

import org.jetbrains.anko.sdk27.coroutines.onClick

class TopicPremiumCard(parent: ViewGroup, holder: CardHolder<Event>?) :
    EventCard(parent, holder) {
    /**
     * Computed once, on first access, from the parent's width at that moment, and reused for every
     * later bind, so later parent resizes are not picked up.
     */
    private val fullWidth by lazy {
        TextAppearanceStyler.instance.scaledWidth(parent.context, parent.width)
    }

    override fun layoutResId() = R.layout.card_topic_premium

    // Shorthand hex values and the light/dark theme names map to plain white or black.
    private fun parseColor(color: String?) = when (color) {
        "light", "\$light", "#fff" ->
            0xFFFFFFFF.toInt()
        "dark", "\$dark", "#000" ->
            0xFF000000.toInt()
        else ->
            Color.parseColor(color)
    }

    override fun bind(view: View, event: Event, position: Int) {
        // The base bind runs first; if the event has no topic, binding stops there.
        super.bind(view, event, position)
        (event.topic ?: return).let { vo ->
            view.layoutParams.height = fullWidth
            // Assumes the layout's root background is a GradientDrawable; any other drawable makes
            // this cast throw ClassCastException.
            val background = view.background as GradientDrawable
            // A null or empty background colour both fall through to the theme branch.
            if (vo.backgroundColor?.isNotEmpty() == true) {
                background.color = ColorStateList.valueOf(
                    parseColor(vo.backgroundColor)
                )
                // With no text colour given, "#000" is used, which parseColor maps to opaque
                // black; an unrecognised string makes Color.parseColor throw
                // IllegalArgumentException.
                val textColor = parseColor(vo.textColor ?: "#000")
                view.findViewById<TextView>(ViewIds.type).setTextColor(textColor)
                view.findViewById<TextView>(ViewIds.title).setTextColor(textColor)
                view.findViewById<TextView>(ViewIds.meta).setTextColor(textColor)
                view.findViewById<Chip>(ViewIds.action_main)
                    .chipBackgroundColor = ColorStateList.valueOf(
                    TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray7)
                )
            } else {
                background.color = ColorStateList.valueOf(
                    TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray7)
                )
                view.findViewById<TextView>(ViewIds.type)
                    .setTextColor(TextAppearanceStyler.instance.resolveColor(view.context, R.attr.colorSecondary))
                view.findViewById<TextView>(ViewIds.title)
                    .setTextColor(TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray100))
                view.findViewById<TextView>(ViewIds.meta)
                    .setTextColor(TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray40))
                view.findViewById<Chip>(ViewIds.action_main)
                    .chipBackgroundColor = ColorStateList.valueOf(
                    TextAppearanceStyler.instance.resolveColor(view.context, R.attr.colorCanvas)
                )
            }
            view.findViewById<TextView>(ViewIds.type).text = vo.typeText
            view.findViewById<TextView>(ViewIds.title).text = vo.title
            // A count of 0 shows the fixed fallback string; for 12 the text is "12" followed by
            // the fixed suffix.
            view.findViewById<TextView>(ViewIds.meta).text =
                vo.participantNumber.takeIf { it != 0 }?.toString()
                    ?.plus(" \u4eba\u53c2\u4e0e") ?: "\u8fd8\u6ca1\u6709\u4eba\u53c2\u4e0e"
            if (vo.isExpired) view.findViewById<Chip>(ViewIds.action_main).text = "\u5df2\u7ed3\u675f"
            else view.findViewById<Chip>(ViewIds.action_main).text = "\u53c2\u4e0e"
            // Set again on every bind so a recycled view opens the topic it currently shows.
            view.onClick {
                val context = view.context
                context.startActivity(TopicActivity.createIntent(context, vo.id))
            }
        }
    }
}
