package com.brarofen.util

import android.content.Context
import android.util.Size
import android.widget.ImageView

/**
 * Screen and image helpers of the reader's pages.
 */
object ImageUtils {
    /** The size of the screen in pixels. */
    fun getScreenSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    /** Loads the image at url into view; no url clears it. */
    fun loadImage(view: ImageView, url: String?) {
        view.loadImage(url)
    }
}
