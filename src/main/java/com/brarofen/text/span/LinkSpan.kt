package com.brarofen.text.span

import android.text.style.ClickableSpan
import android.view.View
import com.brarofen.navigation.LinkAction

/**
 * A link of a text: a tap opens source.
 */
class LinkSpan(val source: String?) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (!source.isNullOrEmpty()) {
            LinkAction(source).open(widget.context)
        }
    }
}
