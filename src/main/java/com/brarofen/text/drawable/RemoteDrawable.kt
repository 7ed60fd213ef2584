/*
 * A Drawable that starts empty. When load() is run from a coroutine, it fetches url with
 * OnlineApiConfig.client in the Pool.NET context and decodes the body into a Bitmap. It then
 * switches to the main thread to store the bitmap and invalidate itself, so the host redraws. draw
 * scales the bitmap into the bounds, and alpha and the colour filter apply through the shared
 * paint.
 */
package com.brarofen.text.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.Pool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * An image from url, drawn in its bounds once load() has fetched it; until then it draws nothing.
 */
class RemoteDrawable(private val res: Resources, private val url: String) : Drawable() {
    var loadJob: Job? = null
    private var bitmap: Bitmap? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    suspend fun load() {
        val loaded = withContext(Pool.NET) {
            try {
                // use closes the response; a missing body, an undecodable image or any exception
                // yields null.
                OnlineApiConfig.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                null
            }
        } ?: return
        // Reached only with a decoded bitmap, since a null result returns early and leaves the
        // current bitmap as it was.
        withContext(Dispatchers.Main) {
            bitmap = loaded
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, null, bounds, paint) }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because nothing is drawn before loading and the bitmap may carry transparency.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
