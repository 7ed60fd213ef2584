/*
 * Defines a protobuf message that carries no fields. Any instance of MusicDetail equals any other,
 * and all of them share the hash value 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class MusicDetail extends Message {

  private MusicDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MusicDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<MusicDetail> {

    public Builder() {
    }

    public Builder(MusicDetail message) {
      super(message);
    }

    @Override
    public MusicDetail build() {
      return new MusicDetail(this);
    }
  }
}
