/*
 * Holds an immutable protobuf message that pairs a key string (tag 1) with a value string (tag 2),
 * built through its Builder. Two entries are equal only when both key and value match.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class MapFieldEntry extends Message {

  public static final String DEFAULT_KEY = "";
  public static final String DEFAULT_VALUE = "";

  @ProtoField(tag = 1, type = STRING)
  public final String key;

  @ProtoField(tag = 2, type = STRING)
  public final String value;

  private MapFieldEntry(Builder builder) {
    super(builder);
    this.key = builder.key;
    this.value = builder.value;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MapFieldEntry)) return false;
    MapFieldEntry o = (MapFieldEntry) other;
    return equals(key, o.key)
        && equals(value, o.value);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = key != null ? key.hashCode() : 0;
      // For example, a key and value that are both null give 0, then 0*37+0=0. Because the cache
      // treats 0 as "not computed", that hash is recomputed on every call.
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MapFieldEntry> {

    public String key;
    public String value;

    public Builder() {
    }

    /**
     * A null message leaves key and value unset; otherwise both strings are assigned from the
     * message.
     */
    public Builder(MapFieldEntry message) {
      super(message);
      if (message == null) return;
      this.key = message.key;
      this.value = message.value;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public MapFieldEntry build() {
      return new MapFieldEntry(this);
    }
  }
}
