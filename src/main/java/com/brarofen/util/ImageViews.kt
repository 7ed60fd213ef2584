package com.brarofen.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Loads the image at url into this view as options say; no url clears it.
 */
fun ImageView.loadImage(url: String?, options: ImageOptions = ImageOptions.Builder().build()) {
    val request = Glide.with(this).load(url)
    when {
        options.circle -> request.apply(RequestOptions.circleCropTransform())
        options.rounded -> request.transform(CenterCrop(), RoundedCorners((resources.displayMetrics.density * 4).toInt()))
        else -> request
    }.into(this)
}
