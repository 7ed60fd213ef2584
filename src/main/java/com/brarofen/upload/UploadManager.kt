package com.brarofen.upload

import android.app.Activity
import android.net.Uri
import android.widget.Toast
import com.brarofen.api.Caller
import java.io.File

/** Where an upload was started from: its label, and whether it is shown and tracked. */
data class UploadReferrer(val label: String, val show: Boolean, val track: Boolean)

/**
 * Uploads a shared file (type 1: an image) as FileUploader does, with its title, type and referrer;
 * the screen that waits for the upload closes once it ends, telling a failure.
 */
object UploadManager {
    fun upload(activity: Activity, file: File, title: String, type: Int, referrer: UploadReferrer) {
        val params = mapOf("title" to title, "type" to type.toString(), "referrer" to referrer.label)
        FileUploader.upload(Caller(activity) { result ->
            if (!result.ok) Toast.makeText(activity, result.error?.desc ?: "上传失败", Toast.LENGTH_SHORT).show()
            activity.finish()
        }, Uri.fromFile(file), file.extension.ifEmpty { "jpg" }, params)
    }
}
