package com.brarofen.theme

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import com.brarofen.R
import com.brarofen.api.PoolContext
import com.brarofen.base.config.GlobalConfig

/**
 * Reads the values of the current theme (colours, dimensions) and converts sizes.
 */
class TextAppearanceStyler private constructor() {
    /**
     * The screen whose theme the text is styled in, while it lives; appContext otherwise.
     */
    var poolContext: PoolContext<Context>? = null

    val appContext: Context
        get() = GlobalConfig.getAppContext()

    /**
     * Gives the screen the reader's theme, whose attributes the styler resolves.
     */
    fun applyTo(activity: Activity) {
        activity.setTheme(R.style.ReaderTheme)
    }

    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /** The theme's colour for attr with alpha percent of its opacity (60: 60 %). */
    fun resolveColorAlpha(context: Context, attr: Int, alpha: Int): Int =
        ColorUtils.setAlphaComponent(resolveColor(context, attr), alpha * 255 / 100)

    fun resolveDimension(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
    }

    /**
     * The text size the reader chose (FontSettingActivity), as a scale of the theme's sizes; kept
     * across launches.
     */
    var textScale: Float
        get() = appContext.getSharedPreferences("doc_setting", 0).getFloat("text_scale", 1f)
        set(value) = appContext.getSharedPreferences("doc_setting", 0).edit().putFloat("text_scale", value).apply()

    /**
     * Gives view the text appearance the theme sets for attr, its size scaled by textScale.
     */
    fun apply(view: TextView, attr: Int) {
        val value = TypedValue()
        view.context.theme.resolveAttribute(attr, value, true)
        TextViewCompat.setTextAppearance(view, value.resourceId)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * textScale)
    }

    fun applyTextAppearance(view: TextView, attr: Int) = apply(view, attr)

    /**
     * The width the content of a row takes in a list parentWidth wide: all of it, up to the
     * reader's maximum content width.
     */
    fun scaledWidth(context: Context, parentWidth: Int): Int =
        minOf(parentWidth, context.resources.getDimensionPixelSize(R.dimen.maxContentWidth))

    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun isDarkTheme(context: Context): Boolean = isDarkMode(context)

    fun dimenPx(id: Int): Int = appContext.resources.getDimensionPixelSize(id)

    fun toPx(dp: Int): Float = dp * appContext.resources.displayMetrics.density

    companion object {
        val instance: TextAppearanceStyler by lazy { TextAppearanceStyler() }
    }
}
