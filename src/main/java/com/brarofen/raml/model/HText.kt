/*
 * Turns plain text plus a list of tag-marked ranges into a styled CharSequence for display.
 * buildSpannable must run before spannableString is read, because that field is assigned only
 * there. Each markup's range is clamped to the text and mapped by tag to spans. The two highlight
 * lists are then laid over the text, otherHighlights first and myHighlights last. Inline images
 * load on a coroutine and report redraws through drawableCallback.
 */
package com.brarofen.raml.model

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.text.style.TextAppearanceSpan
import android.view.View

import com.brarofen.ripple.RippleApplication
import com.brarofen.R
import com.brarofen.model.Highlight

import com.brarofen.navigation.LinkAction
import com.brarofen.text.drawable.RemoteDrawable
import com.brarofen.text.span.ColorClickableSpan
import com.brarofen.text.span.HighlightBackgroundSpan
import com.brarofen.text.span.InlineImageSpan
import com.brarofen.text.span.LinkSpan
import com.brarofen.text.span.LinkStyleSpan
import com.brarofen.text.span.SubscriptTextSpan
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.setSpan

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HText : ITags {
    val context: Context
        get() {
            return RippleApplication.getInstance()
        }

    /**
     * Copied onto each image drawable while building, so set it before buildSpannable; later
     * changes do not reach drawables already built.
     */
    var drawableCallback: Drawable.Callback? = null

    /**
     * Holds the last built result; reading it before any buildSpannable call throws.
     */
    @Transient
    lateinit var spannableString: CharSequence

    var linetype: TextlineType? = null
    var text: String? = null
    var align: String? = null
    private var markups: List<Markup>? = null

    fun buildSpannable(
        myHighlights: List<Highlight>? = null,
        otherHighlights: List<Highlight>? = null,
        enableHighlight: Boolean = true
    ) {
        spannableString = buildSpannableString(myHighlights, otherHighlights, enableHighlight)
    }

    private fun buildSpannableString(
        myHighlights: List<Highlight>?,
        otherHighlights: List<Highlight>?,
        enableHighlight: Boolean
    ): CharSequence {

        val content = SpannableString(text)
        val styler = TextAppearanceStyler.instance
        // prefer the pooled context while it is still available
        val context = if (styler.poolContext?.get() != null) styler.poolContext?.get()!! else styler.appContext
        val linkColor = styler.resolveColor(context, R.attr.colorOnCanvas)
        // Markups with a null tag add no spans.
        markups?.filter { it.tag != null }?.forEach { markup ->
            val start = min(max(markup.start, 0), text!!.length)
            val end = max(min(markup.end, text!!.length), start)

            val spans = mutableListOf<Any>()
            when (markup.tag) {
                ITags.a -> {
                    // With highlighting enabled the link uses LinkSpan; otherwise a span in
                    // linkColor opens the source on tap only when it is non-empty.
                    if (enableHighlight)
                        spans += LinkSpan(markup.source)
                    else
                        spans += object : ColorClickableSpan(linkColor) {
                            override fun onClick(widget: View) {
                                if (!markup.source.isNullOrEmpty()) {
                                    LinkAction(markup.source!!).open(widget.context)
                                }
                            }
                        }
                    // Both link forms also get strong styling and LinkStyleSpan.
                    spans += TextAppearanceSpan(context, R.style.TextStrongStyle)
                    spans += LinkStyleSpan()
                }

                ITags.em, ITags.i -> {
                    spans += TextAppearanceSpan(context, R.style.TextEmStyle)
                }

                ITags.strong, ITags.b -> {
                    spans += TextAppearanceSpan(context, R.style.TextStrongStyle)
                }

                ITags.u -> {
                    // no span for underline
                }

                ITags.img -> {
                    val source = markup.source ?: ""
                    val drawable = RemoteDrawable(Resources.getSystem(), source).apply {
                        callback = drawableCallback
                    }
                    // If standardHeight is 72 px and the image is 200x144, width becomes
                    // 200*72/144 = 100 and height 72. A height of 0 gives a 72x72 square, and
                    // heights from 1 to 72 keep their size.
                    val standardHeight = styler.toPx(24).toInt()
                    var height = markup.height
                    var width = markup.width
                    if (height > standardHeight) {
                        width = width * standardHeight / height
                        height = standardHeight
                    } else if (height == 0) {
                        height = standardHeight
                        width = standardHeight
                    }
                    drawable.setBounds(0, 0, width, height)
                    // The load runs on GlobalScope, not bound to this object; its job is kept on
                    // the drawable.
                    drawable.loadJob = GlobalScope.launch { drawable.load() }
                    spans += InlineImageSpan(drawable, source, 0)
                }

                ITags.sub -> {
                    spans += SubscriptTextSpan()
                    // Sub and sup text are drawn at 60% of the surrounding size.
                    spans += RelativeSizeSpan(0.6f)
                }

                ITags.sup -> {
                    spans += SuperscriptSpan()
                    spans += RelativeSizeSpan(0.6f)
                }
            }

            // Every span for this markup covers the same clamped range.
            spans.forEach { content.setSpan(it, start, end) }
        }

        val middleBg = styler.resolveColor(context, R.attr.colorQingmang)
        val highlightBg = styler.resolveColor(context, R.attr.gray7)
        val textColor = styler.resolveColor(context, R.attr.colorOnQingmang)
        // Highlight ranges are applied with their start and end as given, without the clamping
        // used for markups.
        otherHighlights?.forEach {
            content.setSpan(HighlightBackgroundSpan(highlightBg), it.start, it.end)
        }
        // Set after otherHighlights, these add both a background and a text color over the same
        // range.
        myHighlights?.forEach {
            content.setSpan(HighlightBackgroundSpan(middleBg), it.start, it.end)
            content.setSpan(ForegroundColorSpan(textColor), it.start, it.end)
        }

        return content
    }
}
