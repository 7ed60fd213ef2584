/*
 * Keeps the search history in memory, loaded once from private preferences when the manager is
 * built. After each change it rewrites the whole history as JSON and notifies listeners. Methods
 * that read or change the history are synchronized on the manager. The listener set has its own
 * lock and holds listeners weakly, so a listener no one else references may be dropped and not
 * called. getQueryHistories returns every item whatever type is passed.
 */
package com.brarofen.ripple.search.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SharePrefSubmitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The user's recent search queries, newest first, kept in the app's preferences. Listeners hear
 * of each change.
 */
public class SearchHistoryManager {

  private static final String PREF_NAME = "ripple_search_history";
  private static final String KEY_HISTORY = "history";
  /**
   * At most ten queries are kept; adding to a full history drops the oldest.
   */
  private static final int MAX_HISTORY_COUNT = 10;

  public interface OnHistoryChangeListener {
    void onHistoryChange();
  }

  /**
   * What is stored: the queries, newest first.
   */
  public static class SearchHistory {
    public List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();

    public static class SearchHistoryItem {
      public String query;
      public long time;

      public SearchHistoryItem(String query, long time) {
        this.query = query;
        this.time = time;
      }
    }
  }

  private final SharedPreferences preferences;
  private final Gson gson = new Gson();
  /**
   * Weak keys let registered listeners be garbage collected without ever being unregistered.
   */
  private final Set<OnHistoryChangeListener> listeners =
      Collections.newSetFromMap(new WeakHashMap<OnHistoryChangeListener, Boolean>());
  private SearchHistory history;

  public SearchHistoryManager() {
    preferences = GlobalConfig.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    history = load();
  }

  /**
   * Puts the query first; an older entry of the same query goes, and the oldest beyond the limit.
   */
  public synchronized void addSearchHistory(String query) {
    // Null, empty and whitespace-only queries are ignored and leave the history unchanged.
    if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
      return;
    }
    query = query.trim();
    // Every stored entry equal to the trimmed query is removed. For example, adding " cats " to
    // [dogs, cats] gives [cats, dogs].
    Iterator<SearchHistory.SearchHistoryItem> iterator = history.items.iterator();
    while (iterator.hasNext()) {
      if (query.equals(iterator.next().query)) {
        iterator.remove();
      }
    }
    history.items.add(0, new SearchHistory.SearchHistoryItem(query, System.currentTimeMillis()));
    // Entries are newest first, so trimming from the end drops the oldest. A full list of 10 grows
    // to 11 with the new query and loses its last entry.
    while (history.items.size() > MAX_HISTORY_COUNT) {
      history.items.remove(history.items.size() - 1);
    }
    save();
  }

  public synchronized List<SearchHistory.SearchHistoryItem> getQueryHistories(SearchConst.SearchType type) {
    // Callers get a copy of the list, so changes to it do not reach the stored history. The items
    // themselves are shared with the manager.
    return new ArrayList<SearchHistory.SearchHistoryItem>(history.items);
  }

  public synchronized void clearSearchHistory() {
    // Saving an empty list also notifies listeners.
    history.items.clear();
    save();
  }

  public void registerListener(OnHistoryChangeListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  private SearchHistory load() {
    // With nothing stored, the history starts empty.
    String json = preferences.getString(KEY_HISTORY, null);
    SearchHistory stored = null;
    if (json != null) {
      try {
        stored = gson.fromJson(json, SearchHistory.class);
      } catch (JsonSyntaxException e) {
        stored = null;
      }
    }
    // A stored JSON null, or a history whose list is null, also becomes a new empty history, so
    // history.items is never null afterwards.
    if (stored == null || stored.items == null) {
      stored = new SearchHistory();
    }
    return stored;
  }

  private void save() {
    // The whole history is written under one key on every change.
    SharePrefSubmitor.submit(preferences.edit().putString(KEY_HISTORY, gson.toJson(history)));
    List<OnHistoryChangeListener> toNotify;
    synchronized (listeners) {
      // Listeners are copied under the set's lock and called outside it, so a listener can
      // register during its callback. The callbacks still run on the caller's thread while the
      // manager's own lock is held.
      toNotify = new ArrayList<OnHistoryChangeListener>(listeners);
    }
    for (OnHistoryChangeListener listener : toNotify) {
      listener.onHistoryChange();
    }
  }
}
