/*
 * A protobuf message with no fields, made through its Builder. Every instance equals every other
 * and all of them hash to 0, since there is no content to compare.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class OpenTypePackage extends Message {

  private OpenTypePackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof OpenTypePackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<OpenTypePackage> {

    public Builder() {
    }

    public Builder(OpenTypePackage message) {
      super(message);
    }

    @Override
    public OpenTypePackage build() {
      return new OpenTypePackage(this);
    }
  }
}
