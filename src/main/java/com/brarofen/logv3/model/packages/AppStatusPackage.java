/*
 * A protobuf message with no fields: every instance equals every other and all share hash 0, so
 * any two are interchangeable in sets and maps.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class AppStatusPackage extends Message {

  private AppStatusPackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof AppStatusPackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<AppStatusPackage> {

    public Builder() {
    }

    public Builder(AppStatusPackage message) {
      super(message);
    }

    @Override
    public AppStatusPackage build() {
      return new AppStatusPackage(this);
    }
  }
}
