/*
 * Defines a protobuf message with no fields, made through its Builder. Its equals compares only
 * the type, so all instances are equal, and hashCode is fixed at 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class SceneDetail extends Message {

  private SceneDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SceneDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<SceneDetail> {

    public Builder() {
    }

    public Builder(SceneDetail message) {
      super(message);
    }

    @Override
    public SceneDetail build() {
      return new SceneDetail(this);
    }
  }
}
