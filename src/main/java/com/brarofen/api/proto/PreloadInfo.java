/*
 * Defines a field-free protobuf message made through its Builder. equals holds for any PreloadInfo
 * argument and fails for null or any other type, and hashCode is always 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class PreloadInfo extends Message {

  private PreloadInfo(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PreloadInfo;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<PreloadInfo> {

    public Builder() {
    }

    public Builder(PreloadInfo message) {
      super(message);
    }

    @Override
    public PreloadInfo build() {
      return new PreloadInfo(this);
    }
  }
}
