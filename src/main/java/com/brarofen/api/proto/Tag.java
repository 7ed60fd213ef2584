/*
 * Holds an immutable protobuf message with a 32-bit tag_id, a tag_name string and a nested Action
 * message, built through its Builder. equals compares all three fields, and hashCode caches a
 * combined hash that includes Action's own hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class Tag extends Message {

  public static final Integer DEFAULT_TAG_ID = 0;
  public static final String DEFAULT_TAG_NAME = "";

  @ProtoField(tag = 1, type = INT32)
  public final Integer tag_id;

  @ProtoField(tag = 2, type = STRING)
  public final String tag_name;

  /**
   * The missing Datatype marks a nested message field of type Action.
   */
  @ProtoField(tag = 3)
  public final Action action;

  private Tag(Builder builder) {
    super(builder);
    this.tag_id = builder.tag_id;
    this.tag_name = builder.tag_name;
    this.action = builder.action;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Tag)) return false;
    Tag o = (Tag) other;
    return equals(tag_id, o.tag_id)
        && equals(tag_name, o.tag_name)
        && equals(action, o.action);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = tag_id != null ? tag_id.hashCode() : 0;
      result = result * 37 + (tag_name != null ? tag_name.hashCode() : 0);
      // This line delegates to Action.hashCode, so Tag's hash agrees with its equals only as long
      // as Action's hashCode and equals agree with each other.
      result = result * 37 + (action != null ? action.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Tag> {

    public Integer tag_id;
    public String tag_name;
    public Action action;

    public Builder() {
    }

    /**
     * The copy refers to the same Action instance as the source message, while tag_id and tag_name
     * are assigned directly.
     */
    public Builder(Tag message) {
      super(message);
      if (message == null) return;
      this.tag_id = message.tag_id;
      this.tag_name = message.tag_name;
      this.action = message.action;
    }

    public Builder tag_id(Integer tag_id) {
      this.tag_id = tag_id;
      return this;
    }

    public Builder tag_name(String tag_name) {
      this.tag_name = tag_name;
      return this;
    }

    public Builder action(Action action) {
      this.action = action;
      return this;
    }

    @Override
    public Tag build() {
      return new Tag(this);
    }
  }
}
