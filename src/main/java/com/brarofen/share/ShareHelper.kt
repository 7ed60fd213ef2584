package com.brarofen.share

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Saves shared media to the device: the system download manager fetches it into Movies (type 3, a
 * video) or Pictures, with a notification when done.
 */
object ShareHelper {
    fun downloadVideo(context: Context, url: String, title: String, type: Int): Long {
        val dir = if (type == 3) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(dir, Uri.parse(url).lastPathSegment ?: "$title.mp4")
        return (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
