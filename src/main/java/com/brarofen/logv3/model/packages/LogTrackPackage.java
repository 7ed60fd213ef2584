/*
 * An empty Wire message with no fields, built through a Builder that holds nothing; every instance
 * equals every other and hashes to 0, which keeps equals and hashCode consistent.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;

public final class LogTrackPackage extends Message {

  private LogTrackPackage(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof LogTrackPackage;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<LogTrackPackage> {

    public Builder() {
    }

    public Builder(LogTrackPackage message) {
      super(message);
    }

    @Override
    public LogTrackPackage build() {
      return new LogTrackPackage(this);
    }
  }
}
