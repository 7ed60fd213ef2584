package com.brarofen.feature.store

import android.content.Context
import android.preference.PreferenceManager
import com.brarofen.base.config.GlobalConfig

/**
 * Features to tell the user about: a feature is turned on by storing its version under prefKey,
 * and is pending until that version has been shown (UpdatesActivity).
 */
class FeatureNotice private constructor(val context: Context) {

    fun prefKey(feature: String): String = "feature_notice_$feature"

    private fun seenKey(feature: String): String = prefKey(feature) + "_seen"

    fun pendingFeatures(): List<String> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.all.keys
            .filter { it.startsWith(prefKey("")) && !it.endsWith("_seen") }
            .map { it.removePrefix(prefKey("")) }
            .filter { prefs.getLong(prefKey(it), 0L) > prefs.getLong(seenKey(it), 0L) }
            .sorted()
    }

    fun markSeen(feature: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putLong(seenKey(feature), prefs.getLong(prefKey(feature), 0L)).apply()
    }

    companion object {
        val instance: FeatureNotice by lazy { FeatureNotice(GlobalConfig.getAppContext()) }
    }
}
