package com.brarofen.util

import android.text.Spannable
import android.text.Spanned

/**
 * Sets span over start..end, not growing with text typed at either end.
 */
fun Spannable.setSpan(span: Any, start: Int, end: Int) = setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
