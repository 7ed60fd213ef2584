package app;

import com.brarofen.walkman.model.Song;

import java.util.List;

/**
 * The songs a player will play next.
 */
public interface SongQueue {

  // at most count songs, in the order they will play
  List<Song> getUpcomingSongs(int count);
}
