/*
 * Immutable Wire message with four strings (title, message, positive and negative), created
 * through its Builder and compared field by field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class Dialog extends Message {

  /**
   * These defaults are not applied by the constructor, so an unset field stays null rather than
   * equal to its default.
   */
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_MESSAGE = "";
  public static final String DEFAULT_POSITIVE = "";
  public static final String DEFAULT_NEGATIVE = "";

  @ProtoField(tag = 1, type = STRING)
  public final String title;

  @ProtoField(tag = 2, type = STRING)
  public final String message;

  @ProtoField(tag = 3, type = STRING)
  public final String positive;

  @ProtoField(tag = 4, type = STRING)
  public final String negative;

  private Dialog(Builder builder) {
    super(builder);
    this.title = builder.title;
    this.message = builder.message;
    this.positive = builder.positive;
    this.negative = builder.negative;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Dialog)) return false;
    Dialog o = (Dialog) other;
    return equals(title, o.title)
        && equals(message, o.message)
        && equals(positive, o.positive)
        && equals(negative, o.negative);
  }

  @Override
  public int hashCode() {
    // Hashes the four strings in field order with a multiplier of 37. If all four are null the
    // result is 0, which is recomputed on every call instead of cached.
    int result = hashCode;
    if (result == 0) {
      result = title != null ? title.hashCode() : 0;
      result = result * 37 + (message != null ? message.hashCode() : 0);
      result = result * 37 + (positive != null ? positive.hashCode() : 0);
      result = result * 37 + (negative != null ? negative.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Dialog> {

    public String title;
    public String message;
    public String positive;
    public String negative;

    public Builder() {
    }

    /**
     * The parameter message shadows the builder's field of the same name, so the assignment needs
     * this.message; message.message is the source dialog's string. A null dialog leaves all four
     * fields null.
     */
    public Builder(Dialog message) {
      super(message);
      if (message == null) return;
      this.title = message.title;
      this.message = message.message;
      this.positive = message.positive;
      this.negative = message.negative;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    /**
     * The parameter shadows the field here too, so the assignment relies on this.message.
     */
    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder positive(String positive) {
      this.positive = positive;
      return this;
    }

    public Builder negative(String negative) {
      this.negative = negative;
      return this;
    }

    @Override
    public Dialog build() {
      return new Dialog(this);
    }
  }
}
