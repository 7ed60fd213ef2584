/*
 * Carries the base update settings across a Parcel: a check protocol, a delay and a duration in
 * milliseconds, a Wi-Fi-only download flag and a notification icon int. writeToParcel and
 * readFromParcel share one fixed field order, and CREATOR rebuilds instances through the private
 * Parcel constructor.
 */
package com.brarofen.update.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarofen.update.LocalUpdateService;
import com.brarofen.update.protocol.CheckUpdateProtocol;

public class UpdateParams extends LocalUpdateService.UpdateParams
    implements Parcelable {

  public static final Creator<UpdateParams> CREATOR = new Creator<UpdateParams>() {
    public UpdateParams createFromParcel(Parcel in) {
      return new UpdateParams(in);
    }

    public UpdateParams[] newArray(int size) {
      return new UpdateParams[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    checkUpdateProtocol.writeToParcel(parcel, flags);
    parcel.writeLong(updateDelayMs);
    parcel.writeLong(updateDurationMs);
    // A Parcel has no boolean write here, so the flag goes in as one byte: 1 or 0.
    parcel.writeByte((byte) (downloadInstallerOnlyOnWifi ? 1 : 0));
    parcel.writeInt(notificationIcon);
  }

  public void readFromParcel(Parcel parcel) {
    // Reads must follow exactly the write order above, or every later field gets the wrong bytes.
    checkUpdateProtocol = CheckUpdateProtocol.CREATOR.createFromParcel(parcel);
    updateDelayMs = parcel.readLong();
    updateDurationMs = parcel.readLong();
    downloadInstallerOnlyOnWifi = parcel.readByte() != 0;
    notificationIcon = parcel.readInt();
  }

  private UpdateParams(Parcel in) {
    readFromParcel(in);
  }

  public UpdateParams(LocalUpdateService.UpdateParams params) {
    // A shallow copy: the protocol object is shared by reference with the source params.
    checkUpdateProtocol = params.checkUpdateProtocol;
    updateDelayMs = params.updateDelayMs;
    updateDurationMs = params.updateDurationMs;
    downloadInstallerOnlyOnWifi = params.downloadInstallerOnlyOnWifi;
    notificationIcon = params.notificationIcon;
  }

}
