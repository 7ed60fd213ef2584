/*
 * Renders one text element of an article inside a reusable card. bind first passes the element's
 * notes, id and position to the MarkableTextView. When the element has text, it then applies the
 * list, quote or heading style, attaches note spans and sets the spannable string, in that order.
 * The drawable callback redraws the text view when a drawable inside the spannable invalidates
 * itself. TextHighlighter runs last for every element except blockquotes.
 */
package com.brarofen.page.article.raml

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarofen.R
import com.brarofen.card.CardHolder
import com.brarofen.note.span.NoteSpan
import com.brarofen.raml.model.HElement
import com.brarofen.raml.model.HText
import com.brarofen.raml.model.Li
import com.brarofen.raml.model.TextlineType
import com.brarofen.raml.ui.MarkableTextView
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.theme.TextHighlighter
import kotlinx.android.synthetic.main.article_text_item.*
import kotlinx.android.synthetic.main.article_text_item.view.*

class ArticleTextCard(parent: ViewGroup, holder: CardHolder<HElement>?) :
    ArticleCard(parent, holder) {

    // Only invalidation is handled. Schedule and unschedule requests are ignored, so a drawable in
    // the text is redrawn only when it invalidates itself.
    private val callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            text.invalidate()
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        }
    }

    init {
        addBinders(ArticleNoteBinder())
        // Stores the text view on the container under R.id.markable, so it can be found from the
        // container view alone.
        containerView.setTag(R.id.markable, containerView.text)
    }

    override fun layoutResId(): Int = R.layout.article_text_item

    private fun bindText(view: MarkableTextView, text: HText) {
        view.text = text.spannableString
    }

    private fun applySpannable(view: MarkableTextView, text: HText) {
        // Set before the string is bound, so drawables inside the spans report to this card's text
        // view.
        text.drawableCallback = callback
        // The cast requires spannableString to be a SpannableString; any other CharSequence type
        // throws ClassCastException.
        val string = text.spannableString as SpannableString
        string
            .getSpans(0, string.length, NoteSpan::class.java)
            ?.forEach {
                it.attach(view)
            }
    }

    private val theme: TextAppearanceStyler
        get() = TextAppearanceStyler.instance

    // Both decorations are hidden first because cards are reused; otherwise a recycled card would
    // keep an earlier element's marker or quote bar. Precedence is list item, then blockquote,
    // then line type. The method needs a non-null text, which bind checks before calling it.
    private fun applyTextStyle(view: TextView, element: HElement) {
        val text = element.text!!
        blockquote.visibility = View.GONE
        li.visibility = View.GONE
        if (element.li != null && element.li!!.hasValue()) {
            li.visibility = View.VISIBLE
            li?.let {
                if (element.li!!.type != null) {
                    when (element.li!!.type!!) {
                        Li.Type.ul -> {
                            if (element.li!!.level > 1) {
                                it.text = "\u2022"
                            } else {
                                it.text = "\u2022"
                            }
                        }
                        Li.Type.ol -> {
                            it.text = element.li!!.order.toString()
                        }
                        else -> {
                            it.text = " "
                        }
                    }
                } else {
                    it.text = " "
                }
                // Nested items are indented by (level - 1) times theme.toPx(30); for example,
                // level 3 gives twice that margin. Level 1 or a missing level resets the margin to
                // 0, clearing any indent left from reuse.
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                val margin = theme.toPx(30).toInt()
                val level = (element.li?.level ?: 0) - 1
                if (level > 0) {
                    lp.marginStart = margin * level
                } else {
                    lp.marginStart = 0
                }
            }
            theme.apply(view, R.attr.textAppearanceBody1)
        } else if (element.blockquote != null) {
            blockquote.visibility = View.VISIBLE
            theme.apply(view, R.attr.textAppearanceQuote1)
        } else {
            when (text.linetype) {
                TextlineType.h1 -> {
                    theme.apply(view, R.attr.textAppearanceSubtitle1)
                }
                TextlineType.h2 -> {
                    theme.apply(view, R.attr.textAppearanceSubtitle2)
                }
                TextlineType.h3 -> {
                    theme.apply(view, R.attr.textAppearanceSubtitle2)
                }
                TextlineType.big -> {
                    theme.apply(view, R.attr.textAppearanceSubtitle2)
                }
                TextlineType.aside -> {
                    theme.apply(view, R.attr.textAppearanceBody2)
                }
                else -> {
                    theme.apply(view, R.attr.textAppearanceBody1)
                }
            }
        }
        // Gravity is always set, so a reused card never keeps an earlier element's centering.
        // Aside lines are centered even without align "center".
        view.gravity =
            if ("center" == text.align || text.linetype == TextlineType.aside) Gravity.CENTER else Gravity.START
    }

    override fun bind(view: View, model: HElement, position: Int) {
        super.bind(view, model, position)
        // Notes, id and position are set even when the element has no text.
        view.text
            .notes = model.notes
        view.text.pid = model.id
        view.text.position = position
        val text = model.text
        if (text != null) {
            applyTextStyle(view.text, model)
            // Spans are attached and the callback is set before the view receives the string.
            applySpannable(view.text, text)
            bindText(view.text, text)
        }
        if (model.blockquote == null) {
            TextHighlighter.instance.highlight(view.text)
        }
    }
}
