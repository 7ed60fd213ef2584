package com.brarofen.text.span

import android.text.style.SubscriptSpan

/**
 * Subscript text.
 */
class SubscriptTextSpan : SubscriptSpan()
