/*
 * Wraps the ShareContentType enum in an empty protobuf message. The wrapper's instances all
 * compare equal and hash to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class ShareContentTypeEnum extends Message {

  /**
   * No caller names a constant: the type is only handed on by name (SharePresenter,
   * NavigationManager, ShareActivity).
   */
  public enum ShareContentType implements ProtoEnum {
    /**
     * The lone semicolon ends an empty constant list, so ShareContentType.values() is an empty
     * array and no number maps to a constant.
     */
    ;

    private final int value;

    private ShareContentType(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private ShareContentTypeEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ShareContentTypeEnum;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ShareContentTypeEnum> {

    public Builder() {
    }

    public Builder(ShareContentTypeEnum message) {
      super(message);
    }

    @Override
    public ShareContentTypeEnum build() {
      return new ShareContentTypeEnum(this);
    }
  }
}
