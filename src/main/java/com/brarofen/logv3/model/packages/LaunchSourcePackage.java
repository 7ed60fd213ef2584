/*
 * Records where a launch came from, as a source enum plus an optional keyword string, in an
 * immutable Wire message. The nested Builder collects both values, and equals and hashCode combine
 * the two fields.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class LaunchSourcePackage extends Message {

  /**
   * The constructor does not apply this, so a message with no source set holds null, not WELCOME.
   */
  public static final Source DEFAULT_SOURCE = Source.WELCOME;
  public static final String DEFAULT_KEYWORD = "";

  @ProtoField(tag = 1, type = ENUM)
  public final Source source;

  @ProtoField(tag = 2, type = STRING)
  public final String keyword;

  private LaunchSourcePackage(Builder builder) {
    super(builder);
    this.source = builder.source;
    this.keyword = builder.keyword;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LaunchSourcePackage)) return false;
    LaunchSourcePackage o = (LaunchSourcePackage) other;
    return equals(source, o.source)
        && equals(keyword, o.keyword);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // source is an enum, so its identity hash makes the cached message hash differ between JVM
      // runs; compare messages with equals rather than with stored hashes.
      result = source != null ? source.hashCode() : 0;
      result = result * 37 + (keyword != null ? keyword.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LaunchSourcePackage> {

    public Source source;
    public String keyword;

    public Builder() {
    }

    public Builder(LaunchSourcePackage message) {
      super(message);
      if (message == null) return;
      this.source = message.source;
      this.keyword = message.keyword;
    }

    public Builder source(Source source) {
      this.source = source;
      return this;
    }

    public Builder keyword(String keyword) {
      this.keyword = keyword;
      return this;
    }

    @Override
    public LaunchSourcePackage build() {
      return new LaunchSourcePackage(this);
    }
  }

  /**
   * Thirteen constants numbered 1 to 13 in a row; a new constant needs a new number, because a
   * reused number would decode older encoded data as the wrong source.
   */
  public enum Source implements ProtoEnum {
    WELCOME(1),
    NOTIFICATION(2),
    NOTIFICATION_DOWNLOAD(3),
    NOTIFICATION_APP(4),
    NOTIFICATION_PUSH(5),
    NOTIFICATION_PUSH_APP(6),
    NOTIFICATION_SELF_UPGRADE(7),
    WIDGET(8),
    GAME_LAUNCHER(9),
    SHORTCUT(10),
    MARKET(11),
    START(12),
    UNKNOWN(13),
    ;

    private final int value;

    private Source(int value) {
      this.value = value;
    }

    /**
     * Returns the wire number, which is the ordinal plus one; for example UNKNOWN has ordinal 12
     * and value 13.
     */
    @Override
    public int getValue() {
      return value;
    }
  }
}
