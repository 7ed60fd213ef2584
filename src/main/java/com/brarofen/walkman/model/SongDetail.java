/*
 * Extra song metadata: album name and cover, album intent, deprecated author and singer intent
 * strings, and lists of album authors, song authors and singer intents. The public constructors
 * leave the three lists non-null and author and singerIntent empty; the parcel constructor builds
 * fresh lists and fills them from the parcel. getAuthorsName joins the author lists into one
 * display string and caches it.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SongDetail implements Serializable, Parcelable {

    public static final String PARAM_SINGER_NAME = "walkmanSingerName";
    public static final Parcelable.Creator<SongDetail> CREATOR = new Parcelable.Creator<SongDetail>() {
      @Override
      public SongDetail createFromParcel(Parcel parcel) {
        return new SongDetail(parcel);
      }

      @Override
      public SongDetail[] newArray(int size) {
        return new SongDetail[size];
      }
    };
    private static final long serialVersionUID = -4548056308131856266L;
    /**
     * 作者信息，已废弃，请使用 albumAuthors，songAuthors，singerIntents
     */
    @Deprecated
    public String author;
    /**
     * 所属专辑
     */
    public String originAlbum;
    /**
     * 所属专辑Cover
     */
    public String originAlbumCover;
    /**
     * 已废弃，请使用 singerIntents
     */
    @Deprecated
    public String singerIntent;
    /**
     * 原专辑intent信息
     */
    public String originAlbumIntent;
    /**
     * 原专辑作者相关信息
     */
    public List<String> albumAuthors;
    /**
     * 原专辑中列出的作者信息（如原曲/编曲/等等）
     */
    public List<String> songAuthors;
    /**
     * 该歌曲对应的歌手意图
     */
    public List<String> singerIntents;
    /**
     * 作者名字的缓存
     */
    private String authorsNameCache;

    public SongDetail() {
        this(null, null, null, null, null, null);
    }

    public SongDetail(List<String> albumAuthors, String originAlbum, String originAlbumCover,
            List<String> singerIntents, String originAlbumIntent, List<String> songAuthors) {
        this.author = "";
        this.originAlbum = (originAlbum == null) ? "" : originAlbum;
        this.originAlbumCover = (originAlbumCover == null) ? "" : originAlbumCover;
        this.singerIntent = "";
        // originAlbumIntent is the one string kept null when null is passed.
        this.originAlbumIntent = originAlbumIntent;
        this.albumAuthors = (albumAuthors == null) ? new ArrayList<String>() : albumAuthors;
        this.singerIntents = (singerIntents == null) ? new ArrayList<String>() : singerIntents;
        this.songAuthors = (songAuthors == null) ? new ArrayList<String>() : songAuthors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SongDetail))
            return false;

        SongDetail songDetail = (SongDetail) o;

        // Equality looks only at author, originAlbum, originAlbumCover, albumAuthors and
        // songAuthors; two details differing just in the intents or the cached name are equal.
        if (author != null ? !author.equals(songDetail.author) : songDetail.author != null)
            return false;
        if (originAlbum != null ? !originAlbum.equals(songDetail.originAlbum)
                : songDetail.originAlbum != null)
            return false;
        if (originAlbumCover != null ? !originAlbumCover.equals(songDetail.originAlbumCover)
                : songDetail.originAlbumCover != null)
            return false;
        if (albumAuthors != null ? !albumAuthors.equals(songDetail.albumAuthors)
                : songDetail.albumAuthors != null)
            return false;
        if (songAuthors != null ? !songAuthors.equals(songDetail.songAuthors)
                : songDetail.songAuthors != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, folded with 31.
        int result = author != null ? author.hashCode() : 0;
        result = 31 * result + (originAlbum != null ? originAlbum.hashCode() : 0);
        result = 31 * result + (originAlbumCover != null ? originAlbumCover.hashCode() : 0);
        result = 31 * result + (albumAuthors != null ? albumAuthors.hashCode() : 0);
        result = 31 * result + (songAuthors != null ? songAuthors.hashCode() : 0);
        return result;
    }

    private SongDetail(Parcel parcel) {
        this.author = parcel.readString();
        this.originAlbum = parcel.readString();
        this.originAlbumCover = parcel.readString();
        // Order matches writeToParcel: five strings, then album authors, song authors and singer
        // intents.
        this.singerIntent = parcel.readString();
        this.originAlbumIntent = parcel.readString();
        // Lists are created before readStringList fills them, so each comes back non-null, and
        // empty when an empty list was written.
        this.albumAuthors = new ArrayList<String>();
        parcel.readStringList(this.albumAuthors);
        this.songAuthors = new ArrayList<String>();
        parcel.readStringList(this.songAuthors);
        this.singerIntents = new ArrayList<String>();
        parcel.readStringList(this.singerIntents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The author-name cache is not written, so a copy rebuilt from the parcel computes it
        // again on first use.
        dest.writeString(author);
        dest.writeString(originAlbum);
        dest.writeString(originAlbumCover);
        dest.writeString(singerIntent);
        dest.writeString(originAlbumIntent);
        // writeStringList writes a count followed by each string, so the lists read back in the
        // same order.
        dest.writeStringList(albumAuthors);
        dest.writeStringList(songAuthors);
        dest.writeStringList(singerIntents);
    }

    public String getAuthorsName() {
        // The first result is kept and returned on every later call, even after the author lists
        // change; an empty result is cached too, since it is not null.
        if (authorsNameCache != null) {
            return authorsNameCache;
        }
        StringBuilder sb = new StringBuilder();
        // Album authors come first, joined by a comma and space, and song authors follow in
        // parentheses: albumAuthors [A, B] with songAuthors [C] give "A, B(C)", while songAuthors
        // [C] alone give "(C)".
        if (!albumAuthors.isEmpty()) {
            sb.append(TextUtils.join(", ", albumAuthors));
        }
        if (!songAuthors.isEmpty()) {
            sb.append("(");
            sb.append(TextUtils.join(", ", songAuthors));
            sb.append(")");
        }
        authorsNameCache = sb.toString();
        return authorsNameCache;
    }
}
