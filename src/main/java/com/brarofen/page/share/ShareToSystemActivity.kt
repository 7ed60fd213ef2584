/*
 * For "image" and "note" targets it may start an upload of the shared file and returns false; for
 * any other type it runs shareUrl and url through appendTracking, writes them back into the
 * target, sends the first non-null of shareUrl, url or text as plain text through the system
 * chooser, and returns true.
 */
package com.brarofen.page.share

import android.content.ComponentName
import android.content.Intent
import android.os.Build
import com.brarofen.action.ShareTarget
import com.brarofen.upload.UploadManager
import com.brarofen.upload.UploadReferrer
import com.brarofen.util.appendTracking

class ShareToSystemActivity : BaseShareActivity() {
  override fun processShareTarget(shareTarget: ShareTarget): Boolean {
    if (listOf("image", "note").contains(shareTarget.type)) {
      // With no file, or when showUploadViews() is false, nothing is uploaded, but false is still
      // returned.
      if (showUploadViews()) {
        val file = shareTarget.file
        if (file != null) {
          UploadManager.upload(
            activity = this,
            file = file,
            title = "图片 ${shareTarget.shareTitle ?: ""}",
            type = 1,
            referrer = UploadReferrer("图片", true, false)
          )
        }
      }
      return false
    } else {
      val shareUrl = shareTarget.shareUrl?.appendTracking("shared_url")
      // The tracked values replace the target's fields in place, so later readers of this
      // ShareTarget see them.
      shareTarget.shareUrl = shareUrl
      val trackingUrl = shareTarget.url?.appendTracking("shared_url")
      shareTarget.url = trackingUrl

      val sendIntent = Intent()
      sendIntent.action = Intent.ACTION_SEND
      sendIntent.type = "text/plain"
      // Falls back from shareUrl to url to text, and sends an empty string when all three are
      // null.
      val text = shareTarget.shareUrl ?: shareTarget.url ?: shareTarget.text ?: ""
      sendIntent.putExtra(Intent.EXTRA_TEXT, text)
      val shareIntent = Intent.createChooser(sendIntent, "分享")

      // Keep the app's own note page out of the chooser.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, arrayOf(
            ComponentName("com.brarofen", "com.brarofen.page.note.AddNoteActivity")
        ))
      }

      startActivity(shareIntent)
      return true;
    }
  }

  override fun network(): String {
    return "other"
  }
}
