/*
 * Persists string key-value pairs in one private SharedPreferences file named by
 * WEBVIEW_CACHE_KEY, with save, read, remove and clear operations. Writes go through apply(), so a
 * true result only means the input passed validation, not that the data is on disk.
 */
package com.brarofen.widget.webview

import android.content.Context

object WebViewStorageManager {

    /**
     * Names the preferences file itself, not a key inside it.
     */
    const val WEBVIEW_CACHE_KEY = "WEBVIEW_CACHE_KEY"

    fun saveToStorage(context: Context, key: String, value: String): Boolean {
        // An empty key or value writes nothing and returns false.
        if (key.isEmpty() || value.isEmpty()) return false

        val sharedPreferences = context.getSharedPreferences(WEBVIEW_CACHE_KEY, Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(key, value).apply()
        return true
    }

    fun removeStorageKey(context: Context, key: String): Boolean {
        if (key.isEmpty()) return false
        val sharedPreferences = context.getSharedPreferences(WEBVIEW_CACHE_KEY, Context.MODE_PRIVATE)
        sharedPreferences.edit().remove(key).apply()
        return true
    }

    fun cleanStorage(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(WEBVIEW_CACHE_KEY, Context.MODE_PRIVATE)
        sharedPreferences.edit().clear().apply()
        return true
    }

    fun getStorageValue(context: Context, key: String): String? {
        val sharedPreferences = context.getSharedPreferences(WEBVIEW_CACHE_KEY, Context.MODE_PRIVATE)
        // Returns null when the key was never saved or has been removed.
        return sharedPreferences.getString(key, null)
    }

}
