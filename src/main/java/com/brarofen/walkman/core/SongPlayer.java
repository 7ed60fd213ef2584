package com.brarofen.walkman.core;

import com.brarofen.walkman.model.Song;

/**
 * A player an app may plug into the walkman service (AppComponents.getSongPlayer()); it tells the
 * service of songs whose sources it has updated.
 */
public interface SongPlayer {

  interface Listener {
    void onSongUpdated(Song song);
  }

  // called once on the player thread before the service plays anything
  void init(Listener listener);
}
