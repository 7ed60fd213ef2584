package com.brarofen.tracking

import android.app.Activity
import android.util.Log
import java.util.WeakHashMap

/**
 * Page-view tracking of the reader's screens: each screen names its page, and every resume of the
 * screen counts one view of that page (logged; no analytics service is reached).
 */
object PageTracker {
    private const val TAG = "PageTracker"
    private val pages = WeakHashMap<Activity, String>()

    fun trackPage(activity: Activity, path: String) {
        pages[activity] = path
        Log.i(TAG, "page $path")
    }

    fun trackResume(activity: Activity) {
        Log.i(TAG, "page ${pages[activity] ?: activity.javaClass.simpleName} resumed")
    }
}
