/*
 * Holds an immutable protobuf message describing one share: a platform enum, four strings (title,
 * description, text, link) and a thumbnail enum. Callers fill the Builder and call build, and the
 * constructor copies each field as is. equals compares all six fields, and hashCode caches their
 * combined hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ShareDetail extends Message {

  /**
   * DEFAULT_SHARE_PLATFORM is WECHAT_SESSION, whose getValue is 1. Like the other defaults, it is
   * not applied by build, so an unset share_platform stays null.
   */
  public static final SharePlatformEnum.SharePlatform DEFAULT_SHARE_PLATFORM = SharePlatformEnum.SharePlatform.WECHAT_SESSION;
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_TEXT = "";
  public static final String DEFAULT_LINK = "";
  public static final ThumbImageEnum.ThumbImage DEFAULT_THUMB_IMAGE = ThumbImageEnum.ThumbImage.ICON;

  /**
   * ENUM fields go on the wire as the constant's getValue number, not its ordinal.
   */
  @ProtoField(tag = 1, type = ENUM)
  public final SharePlatformEnum.SharePlatform share_platform;

  @ProtoField(tag = 2, type = STRING)
  public final String title;

  @ProtoField(tag = 3, type = STRING)
  public final String description;

  @ProtoField(tag = 4, type = STRING)
  public final String text;

  @ProtoField(tag = 5, type = STRING)
  public final String link;

  @ProtoField(tag = 6, type = ENUM)
  public final ThumbImageEnum.ThumbImage thumb_image;

  private ShareDetail(Builder builder) {
    super(builder);
    this.share_platform = builder.share_platform;
    this.title = builder.title;
    this.description = builder.description;
    this.text = builder.text;
    this.link = builder.link;
    this.thumb_image = builder.thumb_image;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ShareDetail)) return false;
    ShareDetail o = (ShareDetail) other;
    return equals(share_platform, o.share_platform)
        && equals(title, o.title)
        && equals(description, o.description)
        && equals(text, o.text)
        && equals(link, o.link)
        && equals(thumb_image, o.thumb_image);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Enum constants use identity-based hashCode, so the hash of a ShareDetail with
      // share_platform or thumb_image set can differ between JVM runs. Keep it in memory only and
      // never persist it.
      result = share_platform != null ? share_platform.hashCode() : 0;
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (link != null ? link.hashCode() : 0);
      result = result * 37 + (thumb_image != null ? thumb_image.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ShareDetail> {

    public SharePlatformEnum.SharePlatform share_platform;
    public String title;
    public String description;
    public String text;
    public String link;
    public ThumbImageEnum.ThumbImage thumb_image;

    public Builder() {
    }

    /**
     * Copies all six fields from an existing message, so, for example, only link can be changed
     * before rebuilding. A null message leaves every field unset.
     */
    public Builder(ShareDetail message) {
      super(message);
      if (message == null) return;
      this.share_platform = message.share_platform;
      this.title = message.title;
      this.description = message.description;
      this.text = message.text;
      this.link = message.link;
      this.thumb_image = message.thumb_image;
    }

    public Builder share_platform(SharePlatformEnum.SharePlatform share_platform) {
      this.share_platform = share_platform;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder link(String link) {
      this.link = link;
      return this;
    }

    public Builder thumb_image(ThumbImageEnum.ThumbImage thumb_image) {
      this.thumb_image = thumb_image;
      return this;
    }

    @Override
    public ShareDetail build() {
      // Any field not set on the Builder is null in the result; the DEFAULT_ constants above are
      // not filled in.
      return new ShareDetail(this);
    }
  }
}
