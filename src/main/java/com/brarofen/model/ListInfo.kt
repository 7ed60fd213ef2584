package com.brarofen.model

import android.view.View
import android.widget.ImageView
import com.brarofen.util.ImageOptions
import com.brarofen.util.loadImage

/**
 * A list (a page of articles) the user can open and subscribe to.
 */
data class ListInfo(
    val id: Long = 0,
    val listId: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val url: String? = null,
    val contentType: String? = null,
    val hasUnread: Boolean = false,
    val logotypeInfo: LogotypeInfo? = null
) {
    /** Shows the list's icon in imageView; badgeView (the list's type mark) has no art yet and stays hidden. */
    fun bindToImageView(imageView: ImageView, badgeView: View? = null) {
        imageView.loadImage(icon, ImageOptions.Builder().apply { rounded = true }.build())
        badgeView?.visibility = View.GONE
    }
}
