/*
 * Defines the three cache keys and the two state keys that EventsCache uses, and applies
 * operations across every cache key. cleanAllCache wipes the stored files directly.
 * updateTimelineStatus loads each cache from storage and marks one docId in it.
 */
package com.brarofen.card.event

import android.content.Context

object EventsCacheManager {

  const val EVENT_CACHE_KEY_EXPLORE = "explore"
  const val EVENT_CACHE_KEY_PRO_TIMELINE = "pro_timeline"
  const val EVENT_CACHE_KEY_OVERVIEW = "overview"

  const val STATE_KEY_READ = "read"
  const val STATE_KEY_MARK = "mark"

  private val allCacheKey = listOf(
      EVENT_CACHE_KEY_EXPLORE,
      EVENT_CACHE_KEY_PRO_TIMELINE,
      EVENT_CACHE_KEY_OVERVIEW
  )

  private val articleEventCacheKeys = listOf(
      EVENT_CACHE_KEY_EXPLORE,
      EVENT_CACHE_KEY_PRO_TIMELINE,
      EVENT_CACHE_KEY_OVERVIEW
  )

  // 清理所有卡片缓存
  fun cleanAllCache(context: Context) {
    // Only the stored files are cleared. EventsCache objects already in memory keep their lists
    // until they call load again.
    for (key in allCacheKey) {
      context.getSharedPreferences(key, Context.MODE_PRIVATE).edit()
          .clear()
          .apply()
    }
  }

  // 更新状态到时间线缓存
  fun updateTimelineStatus(context: Context, docId: Long, stateKey: String, state: Boolean) {
    for (key in articleEventCacheKeys) {
      // A fresh instance is loaded for each key. A key with no stored cards has nothing to update,
      // so nothing is written for it.
      val eventsCache = EventsCache(context, key)
      eventsCache.load()
      eventsCache.updateStatus(docId, stateKey, state)
    }
  }
}
