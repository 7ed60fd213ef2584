package com.brarofen.text.span

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image inside a line of text.
 */
class InlineImageSpan(drawable: Drawable, source: String, verticalAlignment: Int) :
    ImageSpan(drawable, source, verticalAlignment)
