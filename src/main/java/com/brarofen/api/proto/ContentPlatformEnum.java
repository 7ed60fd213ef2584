/*
 * Field-less Wire message that holds the ContentPlatform enum; every instance equals every other
 * and hashes to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class ContentPlatformEnum extends Message {

  /**
   * WEBVIEW, wire value 1, is the only constant, and Entity uses it as its content_platform
   * default.
   */
  public enum ContentPlatform implements ProtoEnum {
    WEBVIEW(1),
    ;

    private final int value;

    private ContentPlatform(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private ContentPlatformEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ContentPlatformEnum;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ContentPlatformEnum> {

    public Builder() {
    }

    public Builder(ContentPlatformEnum message) {
      super(message);
    }

    @Override
    public ContentPlatformEnum build() {
      return new ContentPlatformEnum(this);
    }
  }
}
