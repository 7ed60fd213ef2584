/*
 * Shows a line of text for prompt-style events, taking content, alignment and text appearance from
 * the event. Events typed "prompt" use their plain text, start alignment and the default style,
 * while any other event reads all three from its text object. The style name is mapped to a theme
 * attribute that is applied to the prompt view.
 */
package com.brarofen.card.event

import android.view.View
import android.view.ViewGroup
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.model.Event
import com.brarofen.theme.TextAppearanceStyler
import kotlinx.android.synthetic.main.card_prompt.view.prompt_text

/** 卡片类型：提示文字 */
class PromptCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder) {

    override fun layoutResId(): Int = R.layout.card_prompt

    override fun bind(view: View, event: Event, position: Int) {
        // Prompt events ignore any alignment or style in the text object.
        if (event.type == "prompt") {
            view.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            view.prompt_text.text = event.normalText
            updateTextStyle(view)
        } else {
            // A null text object or an unknown alignment falls back to start alignment, and a null
            // text leaves the view empty.
            view.textAlignment = when (event.text?.alignment) {
                "center" -> View.TEXT_ALIGNMENT_CENTER
                "end" -> View.TEXT_ALIGNMENT_TEXT_END
                else -> View.TEXT_ALIGNMENT_TEXT_START
            }
            view.prompt_text.text = event.text?.text
            updateTextStyle(view, event.text?.textStyle)
        }
    }

    /** 根据样式名设置文字外观，未知样式使用 subtitle2 */
    private fun updateTextStyle(view: View, style: String? = null) {
        // Both null and unmatched names reach the else branch, so "subtitle2" and every unknown
        // value resolve to the same attribute.
        val textAppearance = when (style) {
            "subtitle", "subtitle1" -> R.attr.textAppearanceSubtitle1
            "body", "body2" -> R.attr.textAppearanceBody2
            "subtitle2" -> R.attr.textAppearanceSubtitle2
            else -> R.attr.textAppearanceSubtitle2
        }
        TextAppearanceStyler.instance.apply(view.prompt_text, textAppearance)
    }
}
