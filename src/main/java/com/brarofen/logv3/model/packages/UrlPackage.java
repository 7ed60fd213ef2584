/*
 * An immutable protobuf message holding a page url, its normalized form and a Vertical.
 * CommonLogTreeProcessor fills it from a log tree path. build() copies the builder's values
 * unchanged, so any unset field stays null. equals and hashCode cover all three fields, and the
 * hash is cached in the inherited hashCode field after the first nonzero result.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class UrlPackage extends Message {

  public static final String DEFAULT_URL = "";
  public static final String DEFAULT_NORMALIZED_URL = "";

  @ProtoField(tag = 1, type = STRING)
  public final String url;

  @ProtoField(tag = 2, type = STRING)
  public final String normalized_url;

  /**
   * Vertical declares no constants, so in this code this field can only hold null.
   */
  @ProtoField(tag = 3, type = ENUM)
  public final Vertical vertical;

  private UrlPackage(Builder builder) {
    super(builder);
    this.url = builder.url;
    this.normalized_url = builder.normalized_url;
    this.vertical = builder.vertical;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UrlPackage)) return false;
    UrlPackage o = (UrlPackage) other;
    return equals(url, o.url)
        && equals(normalized_url, o.normalized_url)
        && equals(vertical, o.vertical);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = url != null ? url.hashCode() : 0;
      result = result * 37 + (normalized_url != null ? normalized_url.hashCode() : 0);
      // While vertical is null this step only multiplies by 37. For example, a url whose hash is h
      // with a null normalized_url gives h * 37 * 37.
      result = result * 37 + (vertical != null ? vertical.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UrlPackage> {

    public String url;
    public String normalized_url;
    public Vertical vertical;

    public Builder() {
    }

    public Builder(UrlPackage message) {
      super(message);
      if (message == null) return;
      this.url = message.url;
      this.normalized_url = message.normalized_url;
      this.vertical = message.vertical;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder normalized_url(String normalized_url) {
      this.normalized_url = normalized_url;
      return this;
    }

    public Builder vertical(Vertical vertical) {
      this.vertical = vertical;
      return this;
    }

    @Override
    public UrlPackage build() {
      return new UrlPackage(this);
    }
  }

  public enum Vertical implements ProtoEnum {
    /**
     * getValue returns the wire number passed to the constructor, as in the other packages' enums.
     */
    ;

    private final int value;

    private Vertical(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
