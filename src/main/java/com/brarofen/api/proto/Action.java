/*
 * A Wire protobuf message with four optional fields: type, text, url and intent. Builder collects
 * them, and build() copies them into a message that is immutable afterwards. Fields never set stay
 * null. equals compares all four, and hashCode caches its result in the inherited hashCode field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class Action extends Message {

  public static final Integer DEFAULT_TYPE = 0;
  public static final String DEFAULT_TEXT = "";
  public static final String DEFAULT_URL = "";
  public static final String DEFAULT_INTENT = "";

  @ProtoField(tag = 1, type = INT32)
  public final Integer type;

  @ProtoField(tag = 2, type = STRING)
  public final String text;

  @ProtoField(tag = 3, type = STRING)
  public final String url;

  @ProtoField(tag = 4, type = STRING)
  public final String intent;

  private Action(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.text = builder.text;
    this.url = builder.url;
    this.intent = builder.intent;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Action)) return false;
    Action o = (Action) other;
    return equals(type, o.type)
        && equals(text, o.text)
        && equals(url, o.url)
        && equals(intent, o.intent);
  }

  @Override
  public int hashCode() {
    // A cached 0 means not yet computed, so a hash that is truly 0 is worked out again on each
    // call. Each field is added to result times 37, with nulls counting 0. For example, type=1
    // with the rest null gives 1·37·37·37 = 50653.
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (intent != null ? intent.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Action> {

    public Integer type;
    public String text;
    public String url;
    public String intent;

    public Builder() {
    }

    /**
     * Copies every field of an existing message so it can be changed and rebuilt. A null message
     * leaves the builder empty.
     */
    public Builder(Action message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.text = message.text;
      this.url = message.url;
      this.intent = message.intent;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder intent(String intent) {
      this.intent = intent;
      return this;
    }

    /**
     * Each build makes a new message, so later setter calls leave messages already built
     * unchanged.
     */
    @Override
    public Action build() {
      return new Action(this);
    }
  }
}
