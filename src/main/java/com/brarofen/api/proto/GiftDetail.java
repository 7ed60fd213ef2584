/*
 * Holds an immutable protobuf message whose only field is a 64-bit id under tag 1, built through
 * its Builder. equals compares only id, and hashCode caches the id's hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class GiftDetail extends Message {

  public static final Long DEFAULT_ID = 0L;

  @ProtoField(tag = 1, type = INT64)
  public final Long id;

  private GiftDetail(Builder builder) {
    super(builder);
    this.id = builder.id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GiftDetail)) return false;
    return equals(id, ((GiftDetail) other).id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The cached value is returned when it is nonzero; otherwise the hash is computed and stored.
    // A null id or an id of 0 hashes to 0, so in that case the hash is recomputed on every call.
    return result != 0 ? result : (hashCode = id != null ? id.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<GiftDetail> {

    public Long id;

    public Builder() {
    }

    public Builder(GiftDetail message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
    }

    public Builder id(Long id) {
      this.id = id;
      return this;
    }

    @Override
    public GiftDetail build() {
      return new GiftDetail(this);
    }
  }
}
