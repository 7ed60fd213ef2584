/*
 * An immutable Wire protocol-buffer message with one optional field, the cover image under tag 1.
 * Instances are built only through the nested Builder, which can also start from a copy of an
 * existing message's fields.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VideoDetail extends Message {

  @ProtoField(tag = 1)
  public final Image cover;

  private VideoDetail(Builder builder) {
    super(builder);
    this.cover = builder.cover;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VideoDetail)) return false;
    return equals(cover, ((VideoDetail) other).cover);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the hash, and 0 there means not yet computed. A null
    // cover hashes to 0, so it is recomputed on every call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = cover != null ? cover.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<VideoDetail> {

    public Image cover;

    public Builder() {
    }

    public Builder(VideoDetail message) {
      super(message);
      if (message == null) return;
      this.cover = message.cover;
    }

    public Builder cover(Image cover) {
      this.cover = cover;
      return this;
    }

    @Override
    public VideoDetail build() {
      return new VideoDetail(this);
    }
  }
}
