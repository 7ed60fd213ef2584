/*
 * Wraps the ShareType enum, which has three constants numbered 1 to 3, in a protobuf message with
 * no fields. Its instances are all equal and hash to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class ShareTypeEnum extends Message {

  public enum ShareType implements ProtoEnum {
    /**
     * getValue returns these explicit numbers, so ITEM is 1 even though its ordinal is 0.
     */
    ITEM(1),
    IMAGE(2),
    RIPPLE(3),
    ;

    private final int value;

    private ShareType(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private ShareTypeEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ShareTypeEnum;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ShareTypeEnum> {

    public Builder() {
    }

    public Builder(ShareTypeEnum message) {
      super(message);
    }

    @Override
    public ShareTypeEnum build() {
      return new ShareTypeEnum(this);
    }
  }
}
