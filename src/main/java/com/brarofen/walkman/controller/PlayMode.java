/*
 * Play order as a parcelable enum: each value is written as its ordinal and read back by indexing
 * values(), so reordering or inserting constants changes what parcels already written decode to.
 */
package com.brarofen.walkman.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Order the album's songs are played in.
 */
public enum PlayMode implements Parcelable {
  LIST, LIST_LOOP, SINGLE_LOOP, RANDOM;

  public static final Parcelable.Creator<PlayMode> CREATOR = new Parcelable.Creator<PlayMode>() {
    @Override
    public PlayMode createFromParcel(Parcel parcel) {
      // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
      return values()[parcel.readInt()];
    }

    @Override
    public PlayMode[] newArray(int size) {
      return new PlayMode[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(ordinal());
  }
}
