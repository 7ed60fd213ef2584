/*
 * Immutable Wire protobuf message for a single favour change: a feed id, whether it was favoured,
 * a timestamp and a commit version, each null when unset. It is built through the nested Builder,
 * whose setters return the builder for chaining until build() hands it to the private constructor.
 * equals compares the four fields, and hashCode combines them with a multiplier of 37 and caches
 * the result.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;

public final class FavorLog extends Message {

  public static final Long DEFAULT_FEED_ID = 0L;
  public static final Boolean DEFAULT_FAVOR = false;
  public static final Long DEFAULT_TIMESTAMP = 0L;
  public static final Long DEFAULT_COMMIT_VERSION = 0L;

  @ProtoField(tag = 1, type = INT64)
  public final Long feed_id;

  @ProtoField(tag = 2, type = BOOL)
  public final Boolean favor;

  @ProtoField(tag = 3, type = INT64)
  public final Long timestamp;

  @ProtoField(tag = 4, type = INT64)
  public final Long commit_version;

  /**
   * No DEFAULT_ constant is applied, so a log built without timestamp(...) has timestamp == null,
   * not 0.
   */
  private FavorLog(Builder builder) {
    super(builder);
    this.feed_id = builder.feed_id;
    this.favor = builder.favor;
    this.timestamp = builder.timestamp;
    this.commit_version = builder.commit_version;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FavorLog)) return false;
    FavorLog o = (FavorLog) other;
    return equals(feed_id, o.feed_id)
        && equals(favor, o.favor)
        && equals(timestamp, o.timestamp)
        && equals(commit_version, o.commit_version);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Example: feed_id 2 with the other three fields null gives ((2*37+0)*37+0)*37+0 = 101306,
    // which is then stored in the inherited hashCode field.
    if (result == 0) {
      result = feed_id != null ? feed_id.hashCode() : 0;
      result = result * 37 + (favor != null ? favor.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (commit_version != null ? commit_version.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FavorLog> {

    public Long feed_id;
    public Boolean favor;
    public Long timestamp;
    public Long commit_version;

    public Builder() {
    }

    public Builder(FavorLog message) {
      super(message);
      // With a null message, the builder starts empty, just as with the no-argument constructor.
      if (message == null) return;
      this.feed_id = message.feed_id;
      this.favor = message.favor;
      this.timestamp = message.timestamp;
      this.commit_version = message.commit_version;
    }

    public Builder feed_id(Long feed_id) {
      this.feed_id = feed_id;
      return this;
    }

    public Builder favor(Boolean favor) {
      this.favor = favor;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder commit_version(Long commit_version) {
      this.commit_version = commit_version;
      return this;
    }

    @Override
    public FavorLog build() {
      return new FavorLog(this);
    }
  }
}
