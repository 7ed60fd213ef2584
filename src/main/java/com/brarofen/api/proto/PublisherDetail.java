/*
 * Defines an empty protobuf message and its Builder. Every PublisherDetail equals every other one,
 * and each has the hash 0, matching that equality.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class PublisherDetail extends Message {

  private PublisherDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PublisherDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<PublisherDetail> {

    public Builder() {
    }

    public Builder(PublisherDetail message) {
      super(message);
    }

    @Override
    public PublisherDetail build() {
      return new PublisherDetail(this);
    }
  }
}
