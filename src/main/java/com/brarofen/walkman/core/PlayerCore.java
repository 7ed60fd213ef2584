package com.brarofen.walkman.core;

import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;

/**
 * Plays one song at a time and tells its listener how it goes. Positions are in milliseconds,
 * progress and durations reported to the listener in seconds.
 */
public interface PlayerCore {

  interface PlayerEventListener {
    void onPlayStart(Track track);

    void onPrepareFail(Track track);

    void onPlayOver();

    void onProgressChange(int second, int duration);

    void onBufferingProgressChange(int percent);
  }

  void setListener(PlayerEventListener listener);

  void play(Song song);

  void pause();

  void resume();

  void stop();

  void release();

  void seekTo(int millis);

  long getPosition();

  // the track of the song last played, null before the first
  Track getTrack();
}
