/*
 * An empty Wire message with no fields: any two instances are equal and every instance hashes to
 * the constant 0, which keeps hashCode consistent with that equals.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class DeviceStatusPackage extends Message {

  private DeviceStatusPackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof DeviceStatusPackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<DeviceStatusPackage> {

    public Builder() {
    }

    public Builder(DeviceStatusPackage message) {
      super(message);
    }

    @Override
    public DeviceStatusPackage build() {
      return new DeviceStatusPackage(this);
    }
  }
}
