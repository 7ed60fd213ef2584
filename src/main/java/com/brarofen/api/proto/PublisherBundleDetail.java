/*
 * Defines a protobuf message with no fields and its Builder. Since no field exists to compare,
 * equals is true for any two PublisherBundleDetail instances and hashCode returns 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class PublisherBundleDetail extends Message {

  private PublisherBundleDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PublisherBundleDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<PublisherBundleDetail> {

    public Builder() {
    }

    public Builder(PublisherBundleDetail message) {
      super(message);
    }

    @Override
    public PublisherBundleDetail build() {
      return new PublisherBundleDetail(this);
    }
  }
}
