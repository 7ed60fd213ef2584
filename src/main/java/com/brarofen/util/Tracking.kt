package com.brarofen.util

import android.net.Uri

/** This url with utm_content=tag added, telling where an opened link was shared from. */
fun String.appendTracking(tag: String): String =
    Uri.parse(this).buildUpon().appendQueryParameter("utm_content", tag).build().toString()
