/*
 * Album record that can travel as a Java Serializable or an Android Parcelable. The public
 * constructor turns null strings into empty strings and keeps the default empty song list and
 * extra map when null is passed. The parcel constructor and writeToParcel read and write fields in
 * the same fixed order, with each song written inline as its base followed by its detail.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑数据。<br/>
 */
public class Album implements Serializable, Parcelable {

  public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
    @Override
    public Album createFromParcel(Parcel parcel) {
      return new Album(parcel);
    }

    @Override
    public Album[] newArray(int size) {
      return new Album[size];
    }
  };
  private static final long serialVersionUID = -4762102464982781990L;
  /**
   * Not set by either constructor and not part of the parcel layout.
   */
  public String selectedProvider;
  /**
   * 专辑名称
   */
  public String name;
  /**
   * 专辑封面链接
   */
  public String cover;
  /**
   * 专辑描述
   */
  public String comment;
  /**
   * 专辑作者
   */
  public String author;
  /**
   * 专辑中的歌曲
   */
  public List<Song> songs = new ArrayList<Song>();
  /**
   * 专辑来源ClientSource
   */
  public String clientSource;
  /**
   * 专辑来源clientKey
   */
  public String clientKey;
  /**
   * 专辑类型
   */
  public String clientAlbumType;
  /**
   * 附加信息（key-value）
   */
  public Map<String, String> extra = new HashMap<String, String>();
  public String albumIntent;

  private Album(Parcel parcel) {
    this.name = parcel.readString();
    this.cover = parcel.readString();
    this.comment = parcel.readString();
    this.author = parcel.readString();
    // Song count prefix; each song then reads its own base and detail, so a song written with a
    // different layout would shift every later field.
    int size = parcel.readInt();
    for (int i = 0; i < size; i++) {
      this.songs.add(Song.CREATOR.createFromParcel(parcel));
    }
    this.clientSource = parcel.readString();
    this.clientKey = parcel.readString();
    this.clientAlbumType = parcel.readString();
    // Extra map count prefix followed by key, value pairs; keys are distinct because they were
    // written from a map.
    size = parcel.readInt();
    for (int i = 0; i < size; i++) {
      String key = parcel.readString();
      String value = parcel.readString();
      this.extra.put(key, value);
    }
    this.albumIntent = parcel.readString();
    this.consumptionPageUrl = parcel.readString();
  }

  public Album(String name, String cover, String comment, String author, List<Song> songs,
      String clientSource, String clientKey, String clientAlbumType, Map<String, String> extra,
  String albumIntent) {
    this.name = (name == null) ? "" : name;
    this.cover = (cover == null) ? "" : cover;
    this.comment = (comment == null) ? "" : comment;
    this.author = (author == null) ? "" : author;
    if (songs != null) {
      // The caller's list is stored as is, not copied, so later changes by the caller show up in
      // the album.
      this.songs = songs;
    }
    this.clientSource = (clientSource == null) ? "" : clientSource;
    this.clientKey = (clientKey == null) ? "" : clientKey;
    this.clientAlbumType = (clientAlbumType == null) ? "" : clientAlbumType;
    if (extra != null) {
      this.extra = extra;
    }
    this.albumIntent = (albumIntent == null) ? "" : albumIntent;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.cover);
    dest.writeString(this.comment);
    dest.writeString(this.author);
    // Counts go before entries so the reader knows how many to read; an album with 2 songs and 1
    // extra pair writes 2, the two songs, then 1, one key and one value.
    dest.writeInt(this.songs.size());
    for (Song song : songs) {
      song.writeToParcel(dest, flags);
    }
    dest.writeString(this.clientSource);
    dest.writeString(this.clientKey);
    dest.writeString(this.clientAlbumType);
    dest.writeInt(this.extra.size());
    for (String key : this.extra.keySet()) {
      dest.writeString(key);
      dest.writeString(this.extra.get(key));
    }
    dest.writeString(this.albumIntent);
    dest.writeString(this.consumptionPageUrl);
  }
  /**
   * 与Album实体对应的Consumption pageUrl。
   */
  public String consumptionPageUrl;
}
