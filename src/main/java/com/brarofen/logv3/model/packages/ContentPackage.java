/*
 * Describes one content item by title, sub-type, identity, a category enum and a free flag, as an
 * immutable Wire message built through the nested Builder. The Builder collects values, and
 * build() passes the Builder to the private constructor, which copies each field. equals and
 * hashCode then cover all five fields in tag order.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ContentPackage extends Message {

  /**
   * The constructor does not apply these defaults, so a field never set stays null and readers
   * must fall back to these constants themselves.
   */
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_SUB_TYPE = "";
  public static final String DEFAULT_IDENTITY = "";
  public static final Type DEFAULT_TYPE = Type.APP;
  public static final Boolean DEFAULT_IS_FREE = false;

  @ProtoField(tag = 1, type = STRING)
  public final String title;

  @ProtoField(tag = 2, type = STRING)
  public final String sub_type;

  @ProtoField(tag = 3, type = STRING)
  public final String identity;

  /**
   * Enum.hashCode is the identity hash, so the cached message hash with a type set can differ
   * between JVM runs and should not be stored and compared later.
   */
  @ProtoField(tag = 4, type = ENUM)
  public final Type type;

  @ProtoField(tag = 5, type = BOOL)
  public final Boolean is_free;

  private ContentPackage(Builder builder) {
    super(builder);
    this.title = builder.title;
    this.sub_type = builder.sub_type;
    this.identity = builder.identity;
    this.type = builder.type;
    this.is_free = builder.is_free;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ContentPackage)) return false;
    ContentPackage o = (ContentPackage) other;
    return equals(title, o.title)
        && equals(sub_type, o.sub_type)
        && equals(identity, o.identity)
        && equals(type, o.type)
        && equals(is_free, o.is_free);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = title != null ? title.hashCode() : 0;
      result = result * 37 + (sub_type != null ? sub_type.hashCode() : 0);
      result = result * 37 + (identity != null ? identity.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (is_free != null ? is_free.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ContentPackage> {

    public String title;
    public String sub_type;
    public String identity;
    public Type type;
    public Boolean is_free;

    public Builder() {
    }

    /**
     * The null check comes after super, so a null message yields an empty builder; values are
     * copied field by field, and later edits to this builder leave the message untouched.
     */
    public Builder(ContentPackage message) {
      super(message);
      if (message == null) return;
      this.title = message.title;
      this.sub_type = message.sub_type;
      this.identity = message.identity;
      this.type = message.type;
      this.is_free = message.is_free;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder sub_type(String sub_type) {
      this.sub_type = sub_type;
      return this;
    }

    public Builder identity(String identity) {
      this.identity = identity;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder is_free(Boolean is_free) {
      this.is_free = is_free;
      return this;
    }

    @Override
    public ContentPackage build() {
      return new ContentPackage(this);
    }
  }

  /**
   * Wire numbers start at 1, so getValue is the ordinal plus one (APP has ordinal 0 and value 1);
   * a new constant needs a new number, and existing numbers must stay as they are.
   */
  public enum Type implements ProtoEnum {
    APP(1),
    GAME(2),
    VIDEO(3),
    SUGGESTION(4),
    IAS(5),
    ;

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
