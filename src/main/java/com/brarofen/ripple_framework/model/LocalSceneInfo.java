package com.brarofen.ripple_framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app keeps on the device about a model's scene; it travels with the model in a parcel.
 */
public class LocalSceneInfo implements Parcelable {

  public LocalSceneInfo() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
  }

  public static final Creator<LocalSceneInfo> CREATOR = new Creator<LocalSceneInfo>() {
    @Override
    public LocalSceneInfo createFromParcel(Parcel in) {
      return new LocalSceneInfo();
    }

    @Override
    public LocalSceneInfo[] newArray(int size) {
      return new LocalSceneInfo[size];
    }
  };
}
