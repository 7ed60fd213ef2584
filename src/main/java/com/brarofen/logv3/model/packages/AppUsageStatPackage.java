/*
 * A field-less protobuf message built through its Builder; equality only checks the type, and the
 * hash is a fixed 0, since there is no field to compare.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class AppUsageStatPackage extends Message {

  private AppUsageStatPackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof AppUsageStatPackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<AppUsageStatPackage> {

    public Builder() {
    }

    public Builder(AppUsageStatPackage message) {
      super(message);
    }

    @Override
    public AppUsageStatPackage build() {
      return new AppUsageStatPackage(this);
    }
  }
}
