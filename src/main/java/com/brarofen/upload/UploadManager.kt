package com.brarofen.upload

import android.app.Activity
import java.io.File

/** Where an upload was started from: its label, and whether it is shown and tracked. */
data class UploadReferrer(val label: String, val show: Boolean, val track: Boolean)

/**
 * Uploads a shared file (type 1: an image). The tree names no upload endpoint, so nothing is sent:
 * the screen that waits for the upload is closed.
 */
object UploadManager {
    fun upload(activity: Activity, file: File, title: String, type: Int, referrer: UploadReferrer) {
        activity.finish()
    }
}
