/*
 * Identifies a song list by a public numeric id and turns its stored album type string into an
 * enum on demand.
 */
package com.brarofen.entities.startpage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class SongListInfo implements Serializable {

  private static final long serialVersionUID = 6773846436101949947L;

  public long songListId;

  private String albumType;

  /**
   * Matches constant names case-insensitively: "playlist" becomes "PLAYLIST" and returns PLAYLIST.
   * A null type returns null, and a value such as "1" prints a stack trace and returns null,
   * because valueOf reads constant names, not the SerializedName labels.
   */
  public AlbumType getAlbumType() {
    if (albumType == null) {
      return null;
    }
    try {
      // Locale.US keeps upper-casing stable under locales with special case rules, such as the
      // Turkish dotless i.
      return Enum.valueOf(AlbumType.class, albumType.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static enum AlbumType {
    @SerializedName("0")
    ALBUM,
    @SerializedName("1")
    PLAYLIST,
    @SerializedName("2")
    RANKING,
    @SerializedName("3")
    RANK_ISSUE,
    @SerializedName("4")
    MY_THINGS,
    @SerializedName("5")
    SINGER,
    @SerializedName("6")
    SINGLE,
    @SerializedName("7")
    CHOICE,
    @SerializedName("8")
    SCENE,
  }

}
