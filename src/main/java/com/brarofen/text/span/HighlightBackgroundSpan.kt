package com.brarofen.text.span

import android.text.style.BackgroundColorSpan

/**
 * The background of a marked range.
 */
class HighlightBackgroundSpan(color: Int) : BackgroundColorSpan(color)
