/*
 * Provider description record, serializable and parcelable, with public fields, a constructor
 * taking every field, and a getter per field returning it unchanged. writeToParcel and the parcel
 * constructor walk the fields in the same fixed order, so adding or moving a field means changing
 * both in step.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ProviderInfo implements Serializable, Parcelable{

  /**
   * Parcel factory that delegates to the private constructor, which reads the layout written by
   * writeToParcel.
   */
  public static final Parcelable.Creator<ProviderInfo> CREATOR = new Parcelable.Creator<ProviderInfo>() {
    @Override
    public ProviderInfo createFromParcel(Parcel parcel) {
      return new ProviderInfo(parcel);
    }

    @Override
    public ProviderInfo[] newArray(int size) {
      return new ProviderInfo[size];
    }
  };

  private static final long serialVersionUID = 7751637603713759926L;

  public String appDownloadUrl;
  public int appVersionCode;
  public long creation;
  public String domains;
  public String filterLevel;
  public String iconUrl;
  public long id;
  public String modification;
  public String name;

  public boolean online;

  public String openPatterns;
  public int openType;
  public String packageName;
  public int promotType;
  public String sourceWeight;


  /**
   * Leaves every field at its Java default: null strings, zero numbers and online false.
   */
  public ProviderInfo(){

  }
  /**
   * Fields are stored exactly as passed, nulls included; no empty-string defaults are applied
   * here, unlike Album and SongBase.
   */
  public ProviderInfo(String appDownloadUrl, int appVersionCode, long creation, String domains,
      String filterLevel, String iconUrl, long id, String modification, String name,
      boolean online, String openPatterns, int openType, String packageName, int promotType,
      String sourceWeight) {
    this.appDownloadUrl = appDownloadUrl;
    this.appVersionCode = appVersionCode;
    this.creation = creation;
    this.domains = domains;
    this.filterLevel = filterLevel;
    this.iconUrl = iconUrl;
    this.id = id;
    this.modification = modification;
    this.name = name;
    this.online = online;
    this.openPatterns = openPatterns;
    this.openType = openType;
    this.packageName = packageName;
    this.promotType = promotType;
    this.sourceWeight = sourceWeight;
  }

  public String getAppDownloadUrl() {
    return appDownloadUrl;
  }

  public int getAppVersionCode() {
    return appVersionCode;
  }

  public long getCreation() {
    return creation;
  }

  public String getDomains() {
    return domains;
  }

  public String getFilterLevel() {
    return filterLevel;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public long getId() {
    return id;
  }

  public String getModification() {
    return modification;
  }

  public String getName() {
    return name;
  }

  public boolean isOnline() {
    return online;
  }

  public String getOpenPatterns() {
    return openPatterns;
  }

  public int getOpenType() {
    return openType;
  }

  public String getPackageName() {
    return packageName;
  }

  public int getPromotType() {
    return promotType;
  }

  public String getSourceWeight() {
    return sourceWeight;
  }

  private ProviderInfo(Parcel in){
    appDownloadUrl = in.readString();
    appVersionCode = in.readInt();
    creation = in.readLong();
    domains = in.readString();
    filterLevel = in.readString();
    iconUrl = in.readString();
    id = in.readLong();
    modification = in.readString();
    name = in.readString();
    // The flag was written as a one-element boolean array, so the read array must also hold
    // exactly one element for the lengths to match.
    boolean[] fs = new boolean[1];
    in.readBooleanArray(fs);
    online = fs[0];
    openPatterns = in.readString();
    openType = in.readInt();
    packageName = in.readString();
    promotType = in.readInt();
    sourceWeight = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Null strings survive the round trip, since writeString accepts null and readString gives it
    // back; numbers come back as written.
    dest.writeString(appDownloadUrl);
    dest.writeInt(appVersionCode);
    dest.writeLong(creation);
    dest.writeString(domains);
    dest.writeString(filterLevel);
    dest.writeString(iconUrl);
    dest.writeLong(id);
    dest.writeString(modification);
    dest.writeString(name);
    // The flag goes out as a single-element array, matched by the one-slot array in the parcel
    // constructor.
    dest.writeBooleanArray(new boolean[]{online});
    dest.writeString(openPatterns);
    dest.writeInt(openType);
    dest.writeString(packageName);
    dest.writeInt(promotType);
    dest.writeString(sourceWeight);
  }




}
