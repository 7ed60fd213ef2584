/*
 * Holds an immutable protobuf message for one video: a url string, a repeated list of cover
 * strings, and three 32-bit integers (width, height, duration). The constructor passes cover
 * through immutableCopyOf and assigns the other fields directly. equals compares all five fields,
 * and hashCode caches their combined hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class Video extends Message {

  /**
   * These defaults are constants only; build does not apply them, so unset fields read as null.
   */
  public static final String DEFAULT_URL = "";
  public static final List<String> DEFAULT_COVER = Collections.emptyList();
  public static final Integer DEFAULT_WIDTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;
  public static final Integer DEFAULT_DURATION = 0;

  @ProtoField(tag = 1, type = STRING)
  public final String url;

  /**
   * REPEATED with STRING makes cover a list of strings, kept in the order given.
   */
  @ProtoField(tag = 2, type = STRING, label = REPEATED)
  public final List<String> cover;

  @ProtoField(tag = 3, type = INT32)
  public final Integer width;

  @ProtoField(tag = 4, type = INT32)
  public final Integer height;

  @ProtoField(tag = 5, type = INT32)
  public final Integer duration;

  private Video(Builder builder) {
    super(builder);
    this.url = builder.url;
    this.cover = immutableCopyOf(builder.cover);
    this.width = builder.width;
    this.height = builder.height;
    this.duration = builder.duration;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Video)) return false;
    Video o = (Video) other;
    return equals(url, o.url)
        && equals(cover, o.cover)
        && equals(width, o.width)
        && equals(height, o.height)
        && equals(duration, o.duration);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = url != null ? url.hashCode() : 0;
      // A null cover adds 1, and so does an empty list, whose List.hashCode is 1. For example, url
      // null, cover empty, width 2, height 3 and duration 0 give 0, 1, 39, 1446 and then 53502.
      result = result * 37 + (cover != null ? cover.hashCode() : 1);
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Video> {

    public String url;
    public List<String> cover;
    public Integer width;
    public Integer height;
    public Integer duration;

    public Builder() {
    }

    /**
     * A null message leaves all fields unset. Otherwise cover goes through copyOf, and the other
     * fields are assigned.
     */
    public Builder(Video message) {
      super(message);
      if (message == null) return;
      this.url = message.url;
      this.cover = copyOf(message.cover);
      this.width = message.width;
      this.height = message.height;
      this.duration = message.duration;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    /**
     * The cover list passes through checkForNulls before it is stored on the Builder.
     */
    public Builder cover(List<String> cover) {
      this.cover = checkForNulls(cover);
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

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    @Override
    public Video build() {
      // Fields left unset on the Builder become null in the built Video.
      return new Video(this);
    }
  }
}
