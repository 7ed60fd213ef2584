/*
 * Song made of a base part and a detail part, both parcelable, with equality and hash built from
 * the two parts. Its parcel form is the base's fields followed directly by the detail's, with no
 * separator or count between them.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Song implements Serializable, Parcelable {

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
      @Override
      public Song createFromParcel(Parcel parcel) {
        return new Song(parcel);
      }

      @Override
      public Song[] newArray(int size) {
        return new Song[size];
      }
    };
    private static final long serialVersionUID = 6127205131138244182L;
    public SongBase songBase;
    public SongDetail songDetail;

    /**
     * Reads the base first because writeToParcel writes it first.
     */
    private Song(Parcel parcel) {
        this.songBase = SongBase.CREATOR.createFromParcel(parcel);
        this.songDetail = SongDetail.CREATOR.createFromParcel(parcel);
    }

    /**
     * A null part is replaced by a new empty one, so a song built here has both parts and
     * writeToParcel can write them.
     */
    public Song(SongBase songBase, SongDetail songDetail) {
        if (songBase != null) {
            this.songBase = songBase;
        } else {
            this.songBase = new SongBase();
        }
        if (songDetail != null) {
            this.songDetail = songDetail;
        } else {
            this.songDetail = new SongDetail();
        }
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Song))
            return false;

        Song song = (Song) o;

        if (songBase != null ? !songBase.equals(song.songBase) : song.songBase != null)
            return false;
        if (songDetail != null ? !songDetail.equals(song.songDetail) : song.songDetail != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Combines the part hashes as base times 31 plus detail, matching equals so equal songs
        // hash alike.
        int result = songBase != null ? songBase.hashCode() : 0;
        result = 31 * result + (songDetail != null ? songDetail.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.songBase.writeToParcel(dest, flags);
        this.songDetail.writeToParcel(dest, flags);
    }
}
