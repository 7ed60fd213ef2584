/*
 * Holds an immutable protobuf message with one 64-bit total_count under tag 1, built through its
 * Builder. Here the count is a Long, where FavoriteSummary uses an Integer.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class ShareSummary extends Message {

  public static final Long DEFAULT_TOTAL_COUNT = 0L;

  @ProtoField(tag = 1, type = INT64)
  public final Long total_count;

  private ShareSummary(Builder builder) {
    super(builder);
    this.total_count = builder.total_count;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ShareSummary)) return false;
    return equals(total_count, ((ShareSummary) other).total_count);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Long hashes fold the high 32 bits into the low ones. For example, 5 gives 5, and 4294967296
    // gives 1. A count of 0 or null gives 0, which is recomputed on every call.
    return result != 0 ? result : (hashCode = total_count != null ? total_count.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<ShareSummary> {

    public Long total_count;

    public Builder() {
    }

    public Builder(ShareSummary message) {
      super(message);
      if (message == null) return;
      // Only reached when a message is given; the count is then assigned from it.
      this.total_count = message.total_count;
    }

    public Builder total_count(Long total_count) {
      this.total_count = total_count;
      return this;
    }

    @Override
    public ShareSummary build() {
      return new ShareSummary(this);
    }
  }
}
