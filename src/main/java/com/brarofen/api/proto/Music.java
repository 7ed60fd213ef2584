/*
 * Defines an empty protobuf message built through its Builder. Since there are no fields, equals
 * holds for any two instances and the hash is a constant 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class Music extends Message {

  private Music(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Music;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<Music> {

    public Builder() {
    }

    public Builder(Music message) {
      super(message);
    }

    @Override
    public Music build() {
      return new Music(this);
    }
  }
}
