package common;

import com.brarofen.walkman.model.Album;

/**
 * What the player screens show for an album.
 */
public class AlbumUtils {

  public static boolean isEmpty(Album album) {
    return album == null || album.songs == null || album.songs.isEmpty();
  }

  // an empty album has no playlist to open
  public static boolean shouldLockDrawer(Album album) {
    return isEmpty(album);
  }

  // one song plays the same in every mode
  public static boolean hidesPlayMode(Album album) {
    return isEmpty(album) || album.songs.size() < 2;
  }
}
