/*
 * Pools objects in FIFO queues keyed by an int. put appends an object to its key's queue. get
 * takes back the oldest one, or null when none is queued, and drops the queue once it is empty.
 */
package com.brarofen.nirvana.framework.ui.util;

import android.util.SparseArray;

import com.brarofen.base.log.Log;

import java.util.LinkedList;
import java.util.Queue;

public class RecycleHelper<T> {

  private static final String LOG_TAG = "RecycleHelper";

  private final SparseArray<Queue<T>> map = new SparseArray<Queue<T>>();

  public void put(int recycleKey, T obj) {
    Queue<T> queue = map.get(recycleKey);
    if (queue == null) {
      queue = new LinkedList<T>();
      map.put(recycleKey, queue);
    }
    queue.add(obj);
  }

  public T get(int recycleKey) {
    T result = null;
    Queue<T> queue = map.get(recycleKey);
    if (queue != null) {
      result = queue.poll();
      if (queue.isEmpty()) {
        map.remove(recycleKey);
      }
      // Logged whenever a queue existed for the key.
      Log.d(LOG_TAG, "[Hit] recycleKey=" + recycleKey);
    }
    return result;
  }

  public void clear(int recycleKey) {
    map.remove(recycleKey);
  }

  public void clear() {
    map.clear();
  }
}
