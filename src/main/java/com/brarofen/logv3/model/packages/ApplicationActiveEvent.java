/*
 * An empty protobuf event: it carries no fields, so instances differ only by type, and equals and
 * hashCode treat every ApplicationActiveEvent as the same value.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class ApplicationActiveEvent extends Message {

  private ApplicationActiveEvent(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ApplicationActiveEvent;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ApplicationActiveEvent> {

    public Builder() {
    }

    public Builder(ApplicationActiveEvent message) {
      super(message);
    }

    @Override
    public ApplicationActiveEvent build() {
      return new ApplicationActiveEvent(this);
    }
  }
}
