package com.brarofen.walkman.core;

import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;

import java.util.HashMap;
import java.util.Map;

import app.AppComponents;

/**
 * Reports what the walkman player played to the app's log.
 */
public class PlaybackStatsReporter {

  public static void reportServiceDuration(long seconds) {
    Map<String, String> labels = new HashMap<String, String>();
    labels.put("duration", String.valueOf(seconds));
    AppComponents.getInstance().getLogger().onEvent("walkman", "service", "duration", labels);
  }

  /**
   * A song's play ended: it played or not, maybe with an error, for playedMillis; interrupted when
   * the player was stopped or given another album rather than the song running out.
   */
  public static void reportPlayEnd(boolean played, Song song, Track track, String error,
      Album album, long playedMillis, boolean interrupted) {
    Map<String, String> labels = labels(song, track, album, playedMillis);
    labels.put("played", String.valueOf(played));
    labels.put("interrupted", String.valueOf(interrupted));
    if (error != null) {
      labels.put("error", error);
    }
    AppComponents.getInstance().getLogger().onEvent("walkman", "play", "end", labels);
  }

  public static void reportSwitch(Song song, Track track, Album album, long playedMillis) {
    AppComponents.getInstance().getLogger()
        .onEvent("walkman", "play", "switch", labels(song, track, album, playedMillis));
  }

  private static Map<String, String> labels(Song song, Track track, Album album,
      long playedMillis) {
    Map<String, String> labels = new HashMap<String, String>();
    if (song != null && song.songBase != null) {
      labels.put("song", song.songBase.name);
      labels.put("song_key", song.songBase.clientKey);
    }
    if (track != null) {
      labels.put("provider", track.provider);
    }
    if (album != null) {
      labels.put("album", album.name);
    }
    labels.put("played_ms", String.valueOf(playedMillis));
    return labels;
  }
}
