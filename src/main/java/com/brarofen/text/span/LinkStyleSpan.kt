package com.brarofen.text.span

import android.text.style.UnderlineSpan

/**
 * Draws a range as a link (underlined), without making it clickable.
 */
class LinkStyleSpan : UnderlineSpan()
