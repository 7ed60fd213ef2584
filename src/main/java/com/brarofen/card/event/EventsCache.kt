/*
 * Keeps a list of Event cards, a next-page URL and a scroll position in memory, and mirrors them
 * into a SharedPreferences file named by key. load() reads the stored JSON list, the URL and the
 * position back into the fields. append, clear, clearByType and updateStatus change the state and
 * then rewrite all three values through flush, while updatePosition writes only the position. Call
 * load() first, because any flush writes the in-memory state over whatever was stored.
 */
package com.brarofen.card.event

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.brarofen.model.Event
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.AnkoLogger

/**
 * key is the SharedPreferences file name, so each key gets its own separate cache.
 */
class EventsCache(val context: Context, val key: String) : AnkoLogger {

  companion object {
    private const val KEY_CARDS = "cards"
    private const val KEY_POSITION = "position"
    private const val KEY_URL = "url"
  }

  // 用于存储所有的卡片
  private val cards = mutableListOf<Event>()

  // 下一个 URL
  var nextUrl: String? = null

  // 用于存储列表当前位置
  var position: Int = 0

  // 检查是否有缓存
  val hasCache: Boolean
    get() = cards.isNotEmpty()

  // 清空所有缓存
  fun clear() {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
      val msg = "clear cache"
      Log.i(loggerTag, msg)
    }
    cards.clear()
    nextUrl = null
    position = 0
    flush()
  }

  // 只保留特定类型的缓存
  fun clearByType(type: String) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
      val msg = "clear cache by type"
      Log.i(loggerTag, msg)
    }
    // Only events whose type equals type are kept; for example, types [a, b, a] with type a leave
    // [a, a]. nextUrl and position are not changed.
    val list = cards.filter { it.type == type }
    cards.clear()
    cards.addAll(list)
    flush()
  }

  // 保存更多卡片
  fun append(cards: List<Event>?, nextUrl: String?) {
    // A null or empty batch returns early, so nextUrl is not replaced and nothing is written.
    cards ?: return
    if (cards.isEmpty()) {
      return
    }
    if (Log.isLoggable(loggerTag, Log.INFO)) {
      val msg = "save cache more ${cards.size} cards, and next $nextUrl"
      Log.i(loggerTag, msg)
    }
    this.cards.addAll(cards)
    // nextUrl always takes the new value, even when it is null, which marks that no next page is
    // known.
    this.nextUrl = nextUrl
    flush()
  }

  /**
   * Returns a copy, so callers cannot change the cached list through it.
   */
  fun toCards(): List<Event> {
    return cards.toList()
  }

  // 保存当前浏览位置
  fun updatePosition(position: Int) {
    // An unchanged position returns without a write.
    if (this.position == position) {
      return
    }
    if (Log.isLoggable(loggerTag, Log.INFO)) {
      val msg = "save position $position"
      Log.i(loggerTag, msg)
    }
    this.position = position
    flushPosition()
  }

  // 更新状态，是否已读，是否收藏等
  fun updateStatus(docId: Long, stateType: String = EventsCacheManager.STATE_KEY_READ, state: Boolean) {
    for (event in cards) {
      if ("section" == event.type) {
        val eventType = event.section?.events?.firstOrNull()?.type
        if ("article" == eventType) {
          var changed = false
          event.section.events.forEach {
            if (it.docId == docId) {
              if (EventsCacheManager.STATE_KEY_MARK == stateType && it.isMarked != state) {
                // markCount moves by one toward the new state; coerceAtLeast keeps it from going
                // negative, e.g. unmarking at 0 stays at 0.
                it.markCount = (it.markCount + (if (state) 1 else -1)).coerceAtLeast(0)
                it.isMarked = state
                changed = true
              } else if (EventsCacheManager.STATE_KEY_READ == stateType && it.isRead != state) {
                it.isRead = state
                changed = true
              }
            }
          }
          // A flush runs once for each section that changed, not once for each matching event.
          if (changed) {
            flush()
            // Keeps scanning, so a docId repeated in a later section is updated as well.
          }
        }
      }
    }
  }

  // 加载本地缓存
  fun load() {
    try {
      // A missing or empty stored string leaves cards as they are, but nextUrl and position are
      // still read.
      sharedPreferences.getString(KEY_CARDS, null)?.let {
        if (it.isNotEmpty()) {
          val listType = object : TypeToken<List<Event>>() {}
          val gson = Gson()
          val cache = gson.fromJson<List<Event>>(it, listType.type)
          cards.clear()
          cards.addAll(cache)
        }
      }
      nextUrl = sharedPreferences.getString(KEY_URL, null)
      position = sharedPreferences.getInt(KEY_POSITION, 0)
    } catch (e: Exception) {
      if (Log.isLoggable(loggerTag, Log.ERROR)) {
        val msg = "parse error ${e.message}"
        Log.e(loggerTag, msg)
      }
    }
  }

  // 持久化到本地缓存
  private fun flush() {
    // Serializes a copy of the list and writes all three values with apply(), which commits
    // asynchronously.
    val gson = Gson()
    sharedPreferences
        .edit()
        .putString(KEY_CARDS, gson.toJson(cards.toList()))
        .putString(KEY_URL, nextUrl)
        .putInt(KEY_POSITION, position)
        .apply()
  }

  // 保存当前浏览位置
  private fun flushPosition() {
    sharedPreferences
        .edit()
        .putInt(KEY_POSITION, position)
        .apply()
  }

  /**
   * The preferences file is looked up again on every access.
   */
  private val sharedPreferences: SharedPreferences
    get() = context.getSharedPreferences(key, Context.MODE_PRIVATE)

  override val loggerTag: String
    get() = EventsCache::class.java.simpleName
}
