package com.brarofen.walkman.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why the player changed state: a client's call, the player itself, a stalled buffer, or the
 * environment (audio focus lost, a call).
 */
public enum Reason implements Parcelable {
  CLIENT_EVENT, INTERNAL_EVENT, NO_BUFFER, ENVIRONMENT_EVENT;

  public static final Parcelable.Creator<Reason> CREATOR = new Parcelable.Creator<Reason>() {
    @Override
    public Reason createFromParcel(Parcel parcel) {
      return values()[parcel.readInt()];
    }

    @Override
    public Reason[] newArray(int size) {
      return new Reason[size];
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
