/*
 * An immutable protobuf message of eight optional fields, seven strings and one int, describing a
 * card. Values go in through the fluent Builder, build() fixes them in final fields, and equality
 * and hashing cover all eight fields in tag order.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class CardPackage extends Message {

  public static final String DEFAULT_IDENTITY = "";
  public static final String DEFAULT_TYPE = "";
  public static final String DEFAULT_SUB_TYPE = "";
  public static final String DEFAULT_PARENT_ID = "";
  /**
   * DEFAULT_NUM is a boxed 0, while the num field is an Integer, so an unset count stays null and
   * can be told apart from a count of 0. None of these constants is applied automatically.
   */
  public static final Integer DEFAULT_NUM = 0;
  public static final String DEFAULT_STATUS = "";
  public static final String DEFAULT_SUB_STATUS = "";
  public static final String DEFAULT_TAG = "";

  @ProtoField(tag = 1, type = STRING)
  public final String identity;

  @ProtoField(tag = 2, type = STRING)
  public final String type;

  @ProtoField(tag = 3, type = STRING)
  public final String sub_type;

  @ProtoField(tag = 4, type = STRING)
  public final String parent_id;

  /**
   * INT32 maps to protobuf int32, so num must fit a Java int; protobuf encodes a negative int32 as
   * a ten-byte varint.
   */
  @ProtoField(tag = 5, type = INT32)
  public final Integer num;

  @ProtoField(tag = 6, type = STRING)
  public final String status;

  @ProtoField(tag = 7, type = STRING)
  public final String sub_status;

  @ProtoField(tag = 8, type = STRING)
  public final String tag;

  private CardPackage(Builder builder) {
    super(builder);
    this.identity = builder.identity;
    this.type = builder.type;
    this.sub_type = builder.sub_type;
    this.parent_id = builder.parent_id;
    this.num = builder.num;
    this.status = builder.status;
    this.sub_status = builder.sub_status;
    this.tag = builder.tag;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CardPackage)) return false;
    CardPackage o = (CardPackage) other;
    // The && chain stops at the first field that differs, so the field order affects only how much
    // is compared, not the result.
    return equals(identity, o.identity)
        && equals(type, o.type)
        && equals(sub_type, o.sub_type)
        && equals(parent_id, o.parent_id)
        && equals(num, o.num)
        && equals(status, o.status)
        && equals(sub_status, o.sub_status)
        && equals(tag, o.tag);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 and adds the next field's hash, with null counting as 0. With
      // only type "a" set, the start is 0 and the second step gives 97, which is then multiplied
      // by 37 six more times; that overflows and wraps, as int arithmetic does. A final result of
      // 0 is recomputed on every call.
      result = identity != null ? identity.hashCode() : 0;
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (sub_type != null ? sub_type.hashCode() : 0);
      result = result * 37 + (parent_id != null ? parent_id.hashCode() : 0);
      result = result * 37 + (num != null ? num.hashCode() : 0);
      result = result * 37 + (status != null ? status.hashCode() : 0);
      result = result * 37 + (sub_status != null ? sub_status.hashCode() : 0);
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CardPackage> {

    public String identity;
    public String type;
    public String sub_type;
    public String parent_id;
    public Integer num;
    public String status;
    public String sub_status;
    public String tag;

    public Builder() {
    }

    /**
     * Copies every field of an existing card so a changed copy can be built; because the message
     * fields are final, this is how one card is derived from another.
     */
    public Builder(CardPackage message) {
      super(message);
      if (message == null) return;
      this.identity = message.identity;
      this.type = message.type;
      this.sub_type = message.sub_type;
      this.parent_id = message.parent_id;
      this.num = message.num;
      this.status = message.status;
      this.sub_status = message.sub_status;
      this.tag = message.tag;
    }

    public Builder identity(String identity) {
      this.identity = identity;
      return this;
    }

    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder sub_type(String sub_type) {
      this.sub_type = sub_type;
      return this;
    }

    public Builder parent_id(String parent_id) {
      this.parent_id = parent_id;
      return this;
    }

    public Builder num(Integer num) {
      this.num = num;
      return this;
    }

    public Builder status(String status) {
      this.status = status;
      return this;
    }

    public Builder sub_status(String sub_status) {
      this.sub_status = sub_status;
      return this;
    }

    public Builder tag(String tag) {
      this.tag = tag;
      return this;
    }

    @Override
    public CardPackage build() {
      return new CardPackage(this);
    }
  }
}
