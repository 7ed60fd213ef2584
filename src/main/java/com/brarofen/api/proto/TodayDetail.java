/*
 * Defines a field-free protobuf message and its Builder. Every TodayDetail is equal to every
 * other, and each hashes to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class TodayDetail extends Message {

  private TodayDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof TodayDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<TodayDetail> {

    public Builder() {
    }

    public Builder(TodayDetail message) {
      super(message);
    }

    @Override
    public TodayDetail build() {
      return new TodayDetail(this);
    }
  }
}
