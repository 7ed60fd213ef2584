/*
 * Carries the account screen's options between components as a Parcelable. Plain setters fill the
 * fields, writeToParcel writes them in a fixed order, and CREATOR reads them back in that same
 * order. Both enums travel as their names, the booleans as 1 or 0, and the PendingIntent as a
 * nested parcelable.
 */
package com.brarofen.account;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the account screen shows and how it reports back: the caller's source, the first page, the
 * social buttons, the title, and the request code / flags it is started with.
 */
public class AccountParams implements Parcelable {

  public enum Type {
    PHOENIX, FIVE, SDK
  }

  public enum Page {
    LOG_IN, TEL_REGISTER
  }

  private String source;
  /**
   * These defaults hold when a caller sets nothing: the SDK type and the LOG_IN page.
   */
  private Type type = Type.SDK;
  private Page page = Page.LOG_IN;
  private boolean showQQ;
  private boolean showSina;
  private boolean showWechat;
  private boolean defaultTitle;
  private boolean fullScreen;
  /**
   * requestCode and flag stay -1 when they were never set.
   */
  private int requestCode = -1;
  private int flag = -1;
  private PendingIntent pendingIntent;

  public AccountParams(String source) {
    this.source = source;
  }

  public String getSource() {
    return source;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public Page getPage() {
    return page;
  }

  public void setPage(Page page) {
    this.page = page;
  }

  public boolean isShowQQ() {
    return showQQ;
  }

  public void setShowQQ(boolean showQQ) {
    this.showQQ = showQQ;
  }

  public boolean isShowSina() {
    return showSina;
  }

  public void setShowSina(boolean showSina) {
    this.showSina = showSina;
  }

  public boolean isShowWechat() {
    return showWechat;
  }

  public void setShowWechat(boolean showWechat) {
    this.showWechat = showWechat;
  }

  public boolean isDefaultTitle() {
    return defaultTitle;
  }

  public void setDefaultTitle(boolean defaultTitle) {
    this.defaultTitle = defaultTitle;
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  public int getRequestCode() {
    return requestCode;
  }

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }

  public int getFlag() {
    return flag;
  }

  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(source);
    // Written as names; createFromParcel turns them back with valueOf, which throws on a name it
    // does not know.
    dest.writeString(type.name());
    dest.writeString(page.name());
    dest.writeInt(showQQ ? 1 : 0);
    dest.writeInt(showSina ? 1 : 0);
    dest.writeInt(showWechat ? 1 : 0);
    dest.writeInt(defaultTitle ? 1 : 0);
    dest.writeInt(fullScreen ? 1 : 0);
    dest.writeInt(requestCode);
    dest.writeInt(flag);
    // May be null; writeParcelable then writes only a null marker, which readParcelable turns back
    // into null.
    dest.writeParcelable(pendingIntent, flags);
  }

  public static final Creator<AccountParams> CREATOR = new Creator<AccountParams>() {
    @Override
    public AccountParams createFromParcel(Parcel in) {
      // The source comes first because the constructor needs it, and every later read must follow
      // the write order above, or each field picks up its neighbour's value.
      AccountParams params = new AccountParams(in.readString());
      params.type = Type.valueOf(in.readString());
      params.page = Page.valueOf(in.readString());
      params.showQQ = in.readInt() != 0;
      params.showSina = in.readInt() != 0;
      params.showWechat = in.readInt() != 0;
      params.defaultTitle = in.readInt() != 0;
      params.fullScreen = in.readInt() != 0;
      params.requestCode = in.readInt();
      params.flag = in.readInt();
      // The PendingIntent's class loader is used to rebuild the nested parcelable.
      params.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
      return params;
    }

    @Override
    public AccountParams[] newArray(int size) {
      return new AccountParams[size];
    }
  };
}
