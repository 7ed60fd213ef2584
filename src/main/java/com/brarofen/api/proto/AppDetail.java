/*
 * Immutable Wire protobuf message for an app record, with a nested Icons message and the
 * AppPlatform enum. Each message is filled through its public Builder, and build() hands that
 * builder to a private constructor that fixes the values into final fields. Builder(message) runs
 * the other way to start an edited copy. equals and hashCode walk the fields in tag order, and the
 * hash is cached in the inherited hashCode field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The app part of an entity's Detail: package, apks, platform and the follow (auth) settings.
 */
public final class AppDetail extends Message {

  /**
   * These are the proto defaults, but the constructor assigns builder values as they are, so a
   * field never set on the builder reads as null here rather than as its default.
   */
  public static final String DEFAULT_PACKAGE_NAME = "";
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_TAGLINE = "";
  public static final String DEFAULT_INSTALLED_COUNT_STR = "";
  public static final List<ApkDetail> DEFAULT_APK = Collections.emptyList();
  /**
   * The proto default for app_platform is IOS, whose wire value is 1.
   */
  public static final AppPlatform DEFAULT_APP_PLATFORM = AppPlatform.IOS;
  public static final List<ExtensionPack> DEFAULT_EXTENSION_PACK = Collections.emptyList();
  public static final String DEFAULT_IMPR_URL = "";

  /**
   * Tag numbers are what the encoded bytes carry for each field; changing or reusing one breaks
   * decoding of data written with the old numbers.
   */
  @ProtoField(tag = 1, type = STRING)
  public final String package_name;

  @ProtoField(tag = 2, type = STRING)
  public final String title;

  @ProtoField(tag = 3, type = STRING)
  public final String description;

  @ProtoField(tag = 4, type = STRING)
  public final String tagline;

  /**
   * With no type given, the field is a nested message of its declared class, here Icons.
   */
  @ProtoField(tag = 5)
  public final Icons icons;

  @ProtoField(tag = 6, type = STRING)
  public final String installed_count_str;

  /**
   * REPEATED makes this a list field; it is set only from immutableCopyOf(builder.apk) in the
   * constructor.
   */
  @ProtoField(tag = 7, label = REPEATED)
  public final List<ApkDetail> apk;

  @ProtoField(tag = 8, type = ENUM)
  public final AppPlatform app_platform;

  @ProtoField(tag = 9)
  public final AppAuth app_auth;

  @ProtoField(tag = 10, label = REPEATED)
  public final List<ExtensionPack> extension_pack;

  @ProtoField(tag = 11, type = STRING)
  public final String impr_url;

  /**
   * Each constant carries a fixed wire number, and getValue() rather than the ordinal is what an
   * ENUM field encodes. A new constant needs an unused number.
   */
  public enum AppPlatform implements ProtoEnum {
    IOS(1),
    MEDIA_PRESS(2),
    ;

    private final int value;

    private AppPlatform(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Icons extends Message {

    public static final String DEFAULT_PX78 = "";
    public static final String DEFAULT_PX256 = "";

    @ProtoField(tag = 1, type = STRING)
    public final String px78;

    @ProtoField(tag = 2, type = STRING)
    public final String px256;

    /**
     * Private, so Builder.build() is the only way to create an Icons; both strings are copied as
     * given, with no check that either is set.
     */
    private Icons(Builder builder) {
      super(builder);
      this.px78 = builder.px78;
      this.px256 = builder.px256;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Icons)) return false;
      Icons o = (Icons) other;
      // A null or non-Icons argument fails the instanceof test first; otherwise both strings must
      // match through the inherited two-argument equals helper.
      return equals(px78, o.px78)
          && equals(px256, o.px256);
    }

    @Override
    public int hashCode() {
      // Zero in the inherited hashCode field means not yet computed. With both strings null the
      // result is 0*37 + 0 = 0, so nothing sticks in the cache and the hash is recomputed on every
      // call, which still gives the same answer.
      int result = hashCode;
      if (result == 0) {
        result = px78 != null ? px78.hashCode() : 0;
        result = result * 37 + (px256 != null ? px256.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    public static final class Builder extends Message.Builder<Icons> {

      public String px78;
      public String px256;

      public Builder() {
      }

      /**
       * Starts a builder from an existing message for an edited copy; a null message returns right
       * after the base constructor, leaving both fields null.
       */
      public Builder(Icons message) {
        super(message);
        if (message == null) return;
        this.px78 = message.px78;
        this.px256 = message.px256;
      }

      public Builder px78(String px78) {
        this.px78 = px78;
        return this;
      }

      public Builder px256(String px256) {
        this.px256 = px256;
        return this;
      }

      @Override
      public Icons build() {
        // Creates a new Icons from the current values on each call; the builder is not reset and
        // can be changed and built again.
        return new Icons(this);
      }
    }
  }

  /**
   * Scalars, the enum and the nested icons and app_auth messages are taken by reference as set;
   * only apk and extension_pack pass through immutableCopyOf.
   */
  private AppDetail(Builder builder) {
    super(builder);
    this.package_name = builder.package_name;
    this.title = builder.title;
    this.description = builder.description;
    this.tagline = builder.tagline;
    this.icons = builder.icons;
    this.installed_count_str = builder.installed_count_str;
    this.apk = immutableCopyOf(builder.apk);
    this.app_platform = builder.app_platform;
    this.app_auth = builder.app_auth;
    this.extension_pack = immutableCopyOf(builder.extension_pack);
    this.impr_url = builder.impr_url;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppDetail)) return false;
    AppDetail o = (AppDetail) other;
    return equals(package_name, o.package_name)
        && equals(title, o.title)
        && equals(description, o.description)
        && equals(tagline, o.tagline)
        && equals(icons, o.icons)
        && equals(installed_count_str, o.installed_count_str)
        && equals(apk, o.apk)
        && equals(app_platform, o.app_platform)
        && equals(app_auth, o.app_auth)
        && equals(extension_pack, o.extension_pack)
        && equals(impr_url, o.impr_url);
  }

  @Override
  public int hashCode() {
    // With every field null the result stays 0 until apk adds 1. It then becomes 37, then 1369,
    // then 1369*37 + 1 = 50654 after extension_pack, and 50654*37 = 1874198 after impr_url, so an
    // empty AppDetail caches 1874198.
    int result = hashCode;
    if (result == 0) {
      result = package_name != null ? package_name.hashCode() : 0;
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (tagline != null ? tagline.hashCode() : 0);
      result = result * 37 + (icons != null ? icons.hashCode() : 0);
      result = result * 37 + (installed_count_str != null ? installed_count_str.hashCode() : 0);
      // A null list adds 1 where a null scalar or message adds 0, so an unset list still changes
      // the hash.
      result = result * 37 + (apk != null ? apk.hashCode() : 1);
      result = result * 37 + (app_platform != null ? app_platform.hashCode() : 0);
      result = result * 37 + (app_auth != null ? app_auth.hashCode() : 0);
      result = result * 37 + (extension_pack != null ? extension_pack.hashCode() : 1);
      result = result * 37 + (impr_url != null ? impr_url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable builder whose public fields may be assigned directly or through the chained setters.
   * Assigning apk or extension_pack directly skips the checkForNulls call their setters make.
   */
  public static final class Builder extends Message.Builder<AppDetail> {

    public String package_name;
    public String title;
    public String description;
    public String tagline;
    public Icons icons;
    public String installed_count_str;
    public List<ApkDetail> apk;
    public AppPlatform app_platform;
    public AppAuth app_auth;
    public List<ExtensionPack> extension_pack;
    public String impr_url;

    public Builder() {
    }

    /**
     * apk and extension_pack go through copyOf, while every other field, nested messages included,
     * is taken by reference from message.
     */
    public Builder(AppDetail message) {
      super(message);
      if (message == null) return;
      this.package_name = message.package_name;
      this.title = message.title;
      this.description = message.description;
      this.tagline = message.tagline;
      this.icons = message.icons;
      this.installed_count_str = message.installed_count_str;
      this.apk = copyOf(message.apk);
      this.app_platform = message.app_platform;
      this.app_auth = message.app_auth;
      this.extension_pack = copyOf(message.extension_pack);
      this.impr_url = message.impr_url;
    }

    public Builder package_name(String package_name) {
      this.package_name = package_name;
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

    public Builder tagline(String tagline) {
      this.tagline = tagline;
      return this;
    }

    public Builder icons(Icons icons) {
      this.icons = icons;
      return this;
    }

    public Builder installed_count_str(String installed_count_str) {
      this.installed_count_str = installed_count_str;
      return this;
    }

    /**
     * The list passes through the inherited checkForNulls before it is stored, unlike the
     * single-value setters.
     */
    public Builder apk(List<ApkDetail> apk) {
      this.apk = checkForNulls(apk);
      return this;
    }

    public Builder app_platform(AppPlatform app_platform) {
      this.app_platform = app_platform;
      return this;
    }

    public Builder app_auth(AppAuth app_auth) {
      this.app_auth = app_auth;
      return this;
    }

    public Builder extension_pack(List<ExtensionPack> extension_pack) {
      this.extension_pack = checkForNulls(extension_pack);
      return this;
    }

    public Builder impr_url(String impr_url) {
      this.impr_url = impr_url;
      return this;
    }

    @Override
    public AppDetail build() {
      return new AppDetail(this);
    }
  }
}
