/*
 * Shares a target to Weibo through a lazily registered WbShareHandler. A target with a url becomes
 * a webpage message; when it has a thumb, Picasso first loads it at 256x256, center-cropped, and
 * either load outcome still sends the page, with or without the bitmap. Without a url, text or
 * else description goes out as a text message. The SDK's result comes back through
 * onActivityResult, which hands it to the handler so that one of the three WbShareCallback methods
 * runs, and each of them finishes the activity.
 */
package com.brarofen.page.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.sina.weibo.sdk.utils.Utility
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.brarofen.action.ShareTarget
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class ShareToWeiboActivity : BaseShareActivity(), WbShareCallback, AnkoLogger {
  /** Picasso keeps its targets weakly: the thumbnail's is held here until it is called. */
  private var thumbTarget: Target? = null

  override fun processShareTarget(shareTarget: ShareTarget): Boolean {
    if (!shareTarget.url.isNullOrEmpty()) {
      if (shareTarget.thumb.isNullOrEmpty()) {
        info { "image download skip" }
        // No thumbnail URL means no download, so the page is sent at once without an image.
        sendWebPage(shareTarget.url, shareTarget.shareTitle, null)
      } else {
        Picasso.get()
          .load(shareTarget.thumb)
          .resize(256, 256)
          .centerCrop()
          .into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
              info { "image download success" }
              sendWebPage(shareTarget.url, shareTarget.shareTitle, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
              info { "image download failed" }
              // A failed download still shares the page, just without a thumbnail.
              sendWebPage(shareTarget.url, shareTarget.shareTitle)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
          }.also { thumbTarget = it })
      }
    } else if (!shareTarget.text.isNullOrEmpty()) {
      sendText(shareTarget.text)
    } else if (!shareTarget.description.isNullOrEmpty()) {
      sendText(shareTarget.description)
    }
    // Returns false on every path, including when url, text and description are all empty and
    // nothing is sent.
    return false
  }

  override fun network(): String {
    return "weibo"
  }

  /**
   * Built on first use, so registerApp() runs once, before the first shareMessage call.
   */
  private val shareHandler: WbShareHandler by lazy{
      WbShareHandler(this).apply {
          registerApp()
      }
  }

  private fun sendText(text: String?) {
    val textObject = TextObject().apply { this.text = text }
    val multiMessage = WeiboMultiMessage().apply {
      this.textObject = textObject
    }
    shareHandler.shareMessage(multiMessage, false)
  }

  private fun sendWebPage(url: String?, title: String?, thumbnail: Bitmap? = null) {
    val mediaObject = WebpageObject().apply {
      // Each webpage object gets a freshly generated GUID as its identifier.
      identify = Utility.generateGUID()
      this.title = title
      actionUrl = url
      if (thumbnail != null) {
        setThumbImage(thumbnail)
      }
    }
    val multiMessage = WeiboMultiMessage().apply { this.mediaObject = mediaObject }
    shareHandler.shareMessage(multiMessage, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Passing this as the callback lets the handler report cancel, failure or success from the
    // returned data.
    shareHandler.doResultIntent(data, this)
  }

  override fun onWbShareCancel() {
    info { "user cancel share to weibo" }
    finish()
  }

  override fun onWbShareFail() {
    info { "user fail share to weibo" }
    finish()
  }

  override fun onWbShareSuccess() {
    info { "user success share to weibo" }
    finish()
  }
}
