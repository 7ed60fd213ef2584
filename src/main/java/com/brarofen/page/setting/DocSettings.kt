package com.brarofen.page.setting

import android.app.Activity
import android.view.View
import com.brarofen.R
import com.brarofen.page.article.DocSettingViewModel

/** The text sizes the reader can choose, as scales of the theme's sizes. */
val TEXT_SCALES = listOf(0.85f, 1f, 1.15f, 1.3f)

/** The page margins the reader can choose, in dp. */
val MARGINS = listOf(8, 16, 24, 32)

/**
 * Binds the setting controls of activity's layout to viewModel: smaller/larger text steps
 * through TEXT_SCALES, narrower/wider margin through MARGINS, stopping at either end.
 */
fun bindDocSettings(activity: Activity, viewModel: DocSettingViewModel) {
    fun <T> step(list: List<T>, current: T, by: Int): T =
        list[(list.indexOf(current).takeIf { it >= 0 } ?: 1).plus(by).coerceIn(0, list.size - 1)]
    fun click(id: Int, action: () -> Unit) =
        activity.findViewById<View>(id)?.setOnClickListener { action() }
    val styles = viewModel.textStyle
    val margins = viewModel.layoutStyle
    click(R.id.text_smaller) { viewModel.setTextScale(step(TEXT_SCALES, styles.value ?: 1f, -1)) }
    click(R.id.text_larger) { viewModel.setTextScale(step(TEXT_SCALES, styles.value ?: 1f, 1)) }
    click(R.id.margin_narrower) { viewModel.setMargin(step(MARGINS, margins.value ?: 16, -1)) }
    click(R.id.margin_wider) { viewModel.setMargin(step(MARGINS, margins.value ?: 16, 1)) }
}
