/*
 * Wraps the SharePlatform enum, whose constants carry explicit protobuf numbers 1 to 5, in a
 * field-free message. All wrapper instances compare equal and hash to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class SharePlatformEnum extends Message {

  public enum SharePlatform implements ProtoEnum {
    /**
     * Numbering starts at 1, and getValue returns these numbers, not ordinal(), which starts at 0.
     * For example, QQ has value 4 but ordinal 3.
     */
    WECHAT_SESSION(1),
    WECHAT_MOMENT(2),
    WEIBO(3),
    QQ(4),
    OTHERS(5),
    ;

    private final int value;

    private SharePlatform(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private SharePlatformEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SharePlatformEnum;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<SharePlatformEnum> {

    public Builder() {
    }

    public Builder(SharePlatformEnum message) {
      super(message);
    }

    @Override
    public SharePlatformEnum build() {
      return new SharePlatformEnum(this);
    }
  }
}
