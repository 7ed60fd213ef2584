/*
 * Immutable Wire protobuf message with three optional fields: an integer status, a 64-bit head and
 * a nothing_commit flag. It uses the same Builder-to-constructor path as the other messages, with
 * field-by-field equals and a cached hashCode built with a multiplier of 37.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * Reply of the favourites push; head is the server's latest commit version.
 */
public final class FavorLogResponse extends Message {

  /**
   * These constants hold the proto default values but are not copied into the fields, so an absent
   * field reads as null rather than as these values.
   */
  public static final Integer DEFAULT_STATUS = 0;
  public static final Long DEFAULT_HEAD = 0L;
  public static final Boolean DEFAULT_NOTHING_COMMIT = false;

  @ProtoField(tag = 1, type = INT32)
  public final Integer status;

  @ProtoField(tag = 2, type = INT64)
  public final Long head;

  @ProtoField(tag = 3, type = BOOL)
  public final Boolean nothing_commit;

  private FavorLogResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.head = builder.head;
    this.nothing_commit = builder.nothing_commit;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FavorLogResponse)) return false;
    FavorLogResponse o = (FavorLogResponse) other;
    return equals(status, o.status)
        && equals(head, o.head)
        && equals(nothing_commit, o.nothing_commit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Example: status 0, head 5 and nothing_commit null give (0*37+5)*37+0 = 185. A set Boolean
    // adds 1231 for true or 1237 for false instead of 0.
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (head != null ? head.hashCode() : 0);
      result = result * 37 + (nothing_commit != null ? nothing_commit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FavorLogResponse> {

    public Integer status;
    public Long head;
    public Boolean nothing_commit;

    public Builder() {
    }

    public Builder(FavorLogResponse message) {
      super(message);
      // A null message leaves status, head and nothing_commit all null.
      if (message == null) return;
      this.status = message.status;
      this.head = message.head;
      this.nothing_commit = message.nothing_commit;
    }

    public Builder status(Integer status) {
      this.status = status;
      return this;
    }

    /**
     * Stored as given, including null; no range check is made on the value.
     */
    public Builder head(Long head) {
      this.head = head;
      return this;
    }

    public Builder nothing_commit(Boolean nothing_commit) {
      this.nothing_commit = nothing_commit;
      return this;
    }

    @Override
    public FavorLogResponse build() {
      return new FavorLogResponse(this);
    }
  }
}
