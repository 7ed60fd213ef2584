/*
 * Field-less Wire message that holds the ContentType enum; with nothing to compare, any two
 * instances are equal and hash to 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class ContentTypeEnum extends Message {

  /**
   * The numbers follow the numeric Entity.type the mock entities of MockUtils carry (1 container, 2
   * app, 3 feed).
   */
  public enum ContentType implements ProtoEnum {
    /**
     * NOT_SUPPORT is the only negative value and is Entity's content_type default. Numbers are
     * fixed per constant, so adding one must not renumber the others.
     */
    NOT_SUPPORT(-1),
    CONTAINER(1),
    APP(2),
    FEED(3),
    GAME(4),
    VIDEO(5),
    SUGGESTION(6),
    TAB(7),
    SECTION(8),
    KEYWORD(9),
    SHARE(10),
    SEARCH_DIRECT(11),
    CATEGORY(12),
    BAR(13),
    BANNER(14),
    ;

    private final int value;

    private ContentType(int value) {
      this.value = value;
    }

    /**
     * Returns the fixed encoded number, not the ordinal. NOT_SUPPORT has ordinal 0 but value -1.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  private ContentTypeEnum(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ContentTypeEnum;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ContentTypeEnum> {

    public Builder() {
    }

    public Builder(ContentTypeEnum message) {
      super(message);
    }

    @Override
    public ContentTypeEnum build() {
      return new ContentTypeEnum(this);
    }
  }
}
