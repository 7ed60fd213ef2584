/*
 * Defines a protobuf message without fields. Any two PublisherTimeDetail instances are equal, null
 * and other types are not, and the hash is a constant 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class PublisherTimeDetail extends Message {

  private PublisherTimeDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PublisherTimeDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<PublisherTimeDetail> {

    public Builder() {
    }

    public Builder(PublisherTimeDetail message) {
      super(message);
    }

    @Override
    public PublisherTimeDetail build() {
      return new PublisherTimeDetail(this);
    }
  }
}
