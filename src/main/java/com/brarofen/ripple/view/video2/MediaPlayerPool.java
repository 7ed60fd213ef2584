/*
 * Gives out one media player per URL and keeps at most maxCount of them in insertion order. take
 * reuses the player stored for a URL or creates one, and each new entry may release and drop the
 * oldest ones. With the default limit of 1, taking a new URL releases the player taken before it.
 * clear releases every player.
 */
package com.brarofen.ripple.view.video2;

import com.brarofen.ripple.video.RippleMediaPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 播放器的池子
 */
public class MediaPlayerPool {

  private static final int DEFAULT_MAX_COUNT = 1;

  private final Map<String, RippleMediaPlayer> playerPool = new LinkedHashMap<String, RippleMediaPlayer>();

  private final int maxCount;

  public MediaPlayerPool() {
    this(DEFAULT_MAX_COUNT);
  }

  public MediaPlayerPool(int maxCount) {
    this.maxCount = maxCount;
  }

  public RippleMediaPlayer take(String url) {
    RippleMediaPlayer player = playerPool.get(url);
    if (player == null) {
      player = new RippleMediaPlayer();
      // Reusing a URL does not change its place in the order, so eviction follows first insertion,
      // not last use.
      put(url, player);
    }
    return player;
  }

  public void clear() {
    trimToSize(0);
  }

  private void put(String url, RippleMediaPlayer player) {
    playerPool.put(url, player);

    trimToSize(maxCount);
  }

  private void trimToSize(int maxSize) {
    // The first entry in a LinkedHashMap's iteration is the oldest inserted, so each pass releases
    // that player before removing it, until the pool fits maxSize.
    while (playerPool.size() > maxSize) {
      // 因为是LinkedHashMap, 故而删除先添加的
      Map.Entry<String, RippleMediaPlayer> toEvict = null;
      for (Map.Entry<String, RippleMediaPlayer> entry : playerPool.entrySet()) {
        toEvict = entry;
        break;
      }

      if (toEvict == null) {
        break;
      } else {
        toEvict.getValue().release();
        playerPool.remove(toEvict.getKey());
      }
    }
  }
}
