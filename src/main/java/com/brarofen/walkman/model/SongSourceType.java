package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a song source plays from: a file on the device, a web page whose script names the audio,
 * or a media link played as it is.
 */
public enum SongSourceType implements Parcelable {
  LOCAL, WEB, MEDIA;

  public static final Parcelable.Creator<SongSourceType> CREATOR =
      new Parcelable.Creator<SongSourceType>() {
        @Override
        public SongSourceType createFromParcel(Parcel parcel) {
          return values()[parcel.readInt()];
        }

        @Override
        public SongSourceType[] newArray(int size) {
          return new SongSourceType[size];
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
