/*
 * Wraps the two thumbnail image kinds in a Wire protocol-buffer enum, ThumbImage, inside an empty
 * message whose instances are all equal and hash to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class ThumbImageEnum extends Message {

  public enum ThumbImage implements ProtoEnum {
    /**
     * Values start at 1, so no constant has the value 0.
     */
    ICON(1),
    COVER(2),
    ;

    private final int value;

    private ThumbImage(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private ThumbImageEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ThumbImageEnum)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ThumbImageEnum> {

    public Builder() {
    }

    public Builder(ThumbImageEnum message) {
      super(message);
    }

    @Override
    public ThumbImageEnum build() {
      return new ThumbImageEnum(this);
    }
  }
}
