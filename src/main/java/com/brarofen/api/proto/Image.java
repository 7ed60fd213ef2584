/*
 * Holds an immutable protobuf message with a url string and three 32-bit integers (width, height,
 * rgbs), built through its Builder. equals compares all four fields, and hashCode caches their
 * combined hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class Image extends Message {

  /**
   * These defaults are only constants; the constructor copies the Builder's fields unchanged, so
   * unset fields stay null.
   */
  public static final String DEFAULT_URL = "";
  public static final Integer DEFAULT_WIDTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;
  public static final Integer DEFAULT_RGBS = 0;

  @ProtoField(tag = 1, type = STRING)
  public final String url;

  @ProtoField(tag = 2, type = INT32)
  public final Integer width;

  @ProtoField(tag = 3, type = INT32)
  public final Integer height;

  @ProtoField(tag = 4, type = INT32)
  public final Integer rgbs;

  private Image(Builder builder) {
    super(builder);
    this.url = builder.url;
    this.width = builder.width;
    this.height = builder.height;
    this.rgbs = builder.rgbs;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Image)) return false;
    Image o = (Image) other;
    return equals(url, o.url)
        && equals(width, o.width)
        && equals(height, o.height)
        && equals(rgbs, o.rgbs);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies the running value by 37 before adding the next field's hash, with 0
      // for null. For example, url null, width 2, height 3 and rgbs 0 give 0, 2, 77 and then 2849.
      result = url != null ? url.hashCode() : 0;
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      result = result * 37 + (rgbs != null ? rgbs.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Image> {

    public String url;
    public Integer width;
    public Integer height;
    public Integer rgbs;

    public Builder() {
    }

    /**
     * Copies every field of an existing Image so that one field can be changed and a new message
     * built. A null message leaves all four fields unset.
     */
    public Builder(Image message) {
      super(message);
      if (message == null) return;
      this.url = message.url;
      this.width = message.width;
      this.height = message.height;
      this.rgbs = message.rgbs;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder width(Integer width) {
      this.width = width;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    public Builder rgbs(Integer rgbs) {
      this.rgbs = rgbs;
      return this;
    }

    @Override
    public Image build() {
      // Any Builder field left unset becomes null in the message, not its DEFAULT_ value.
      return new Image(this);
    }
  }
}
