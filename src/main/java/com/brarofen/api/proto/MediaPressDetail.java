/*
 * Defines a protobuf message with no fields. equals accepts any instance of the type and hashCode
 * is always 0, so every two instances compare equal, and null compares unequal.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class MediaPressDetail extends Message {

  private MediaPressDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MediaPressDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<MediaPressDetail> {

    public Builder() {
    }

    public Builder(MediaPressDetail message) {
      super(message);
    }

    @Override
    public MediaPressDetail build() {
      return new MediaPressDetail(this);
    }
  }
}
