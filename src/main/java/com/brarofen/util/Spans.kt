package com.brarofen.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.brarofen.theme.TextAppearanceStyler

/**
 * Sets span over start..end, not growing with text typed at either end.
 */
fun Spannable.setSpan(span: Any, start: Int, end: Int) = setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

/**
 * Appends text in the theme's primary text colour, in bold when emphasized.
 */
fun SpannableStringBuilder.appendHighlighted(context: Context, text: String, emphasized: Boolean = false): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(ForegroundColorSpan(TextAppearanceStyler.instance.resolveColor(context, android.R.attr.textColorPrimary)), start, length)
    if (emphasized) setSpan(StyleSpan(Typeface.BOLD), start, length)
    return this
}

/**
 * Appends text in the theme's secondary text colour.
 */
fun SpannableStringBuilder.appendPlain(context: Context, text: String): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(ForegroundColorSpan(TextAppearanceStyler.instance.resolveColor(context, android.R.attr.textColorSecondary)), start, length)
    return this
}

/**
 * A count with its thousands set apart by separator: 12345 is "12 345" with " ".
 */
fun formatCount(count: Int, separator: String): String =
    count.toString().reversed().chunked(3).joinToString(separator).reversed()
