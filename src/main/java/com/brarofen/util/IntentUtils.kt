package com.brarofen.util

import android.content.Intent
import android.net.Uri

object IntentUtils {
    /**
     * The content an intent hands over: the shared stream of a SEND, or the data of a VIEW.
     */
    fun getDataUri(intent: Intent?): Uri? =
        if (intent?.action == Intent.ACTION_SEND) intent.getParcelableExtra(Intent.EXTRA_STREAM) else intent?.data
}
