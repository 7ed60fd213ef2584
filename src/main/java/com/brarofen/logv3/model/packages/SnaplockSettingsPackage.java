/*
 * A protobuf message with no fields, made through its Builder. Equality only checks the class and
 * the hash is always 0, so all instances are interchangeable as map keys or set members.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class SnaplockSettingsPackage extends Message {

  private SnaplockSettingsPackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SnaplockSettingsPackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<SnaplockSettingsPackage> {

    public Builder() {
    }

    public Builder(SnaplockSettingsPackage message) {
      super(message);
    }

    @Override
    public SnaplockSettingsPackage build() {
      return new SnaplockSettingsPackage(this);
    }
  }
}
