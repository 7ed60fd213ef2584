/*
 * Carries a page across processes as a Parcelable: the public constructor stores the type's enum
 * name, writeToParcel writes url then type, and CREATOR reads them back in that order through the
 * private String constructor.
 */
package com.brarofen.p4.webdownload.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brarofen.p4.webdownload.WebDownloadType;

/**
 * A page handed to the download service: its url and the name of its WebDownloadType. Two pages
 * with the same url and type are equal.
 */
public class WebDownloadPage implements Parcelable {

  public final String pageUrl;
  public final String type;

  public WebDownloadPage(String pageUrl, WebDownloadType type) {
    this(pageUrl, type.name());
  }

  private WebDownloadPage(String pageUrl, String type) {
    this.pageUrl = pageUrl;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof WebDownloadPage)) {
      return false;
    }
    WebDownloadPage other = (WebDownloadPage) o;
    // TextUtils.equals counts two nulls as equal, so pages with null urls are still equal when
    // their types match.
    return TextUtils.equals(pageUrl, other.pageUrl) && TextUtils.equals(type, other.type);
  }

  @Override
  public int hashCode() {
    // Null fields count as 0 so that hashCode agrees with equals on nulls; for example, a null url
    // with type hash h gives h.
    return (pageUrl == null ? 0 : pageUrl.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(pageUrl);
    dest.writeString(type);
  }

  public static final Creator<WebDownloadPage> CREATOR = new Creator<WebDownloadPage>() {
    @Override
    public WebDownloadPage createFromParcel(Parcel source) {
      return new WebDownloadPage(source.readString(), source.readString());
    }

    @Override
    public WebDownloadPage[] newArray(int size) {
      return new WebDownloadPage[size];
    }
  };
}
