package com.brarofen.walkman.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the walkman service: OFF until init, IDLE with nothing playing, then PREPARING,
 * PLAYING or PAUSE.
 */
public enum State implements Parcelable {
  OFF, IDLE, PREPARING, PLAYING, PAUSE;

  public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
    @Override
    public State createFromParcel(Parcel parcel) {
      return values()[parcel.readInt()];
    }

    @Override
    public State[] newArray(int size) {
      return new State[size];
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
