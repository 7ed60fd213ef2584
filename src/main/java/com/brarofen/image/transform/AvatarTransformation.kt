/*
 * Crops a bitmap to its largest centered square, then draws that square as a filled circle on a
 * new bitmap for Picasso.
 */
package com.brarofen.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops an avatar to the circle in its middle. */
class AvatarTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // A 300x200 source gives size 200 and offsets (50, 0).
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can hand back the source itself, so the source is recycled only when it is
        // a separate bitmap.
        if (square != source) source.recycle()
        val circle = Bitmap.createBitmap(size, size, square.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        square.recycle()
        return circle
    }

    /**
     * A constant key, so every image run through this transformation shares one cache key suffix.
     */
    override fun key(): String = "avatar"
}
