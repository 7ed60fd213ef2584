package com.brarofen.util

import android.app.Activity
import android.content.Intent

object ImageUtils {
    /** The extra that asks a screen opened from an image to close with the image's fade. */
    const val EXTRA_FINISH_HOOK = "finish_hook"

    fun toStringNotNull(value: Any?): String = value?.toString() ?: ""

    fun needsFinishHook(intent: Intent?): Boolean = intent?.getBooleanExtra(EXTRA_FINISH_HOOK, false) == true

    fun onActivityFinish(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
