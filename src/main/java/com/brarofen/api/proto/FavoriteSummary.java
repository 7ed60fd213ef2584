/*
 * Holds an immutable protobuf message with three numeric fields: a 32-bit count and two 64-bit
 * values. Callers set fields on the nested Builder and call build, and the private constructor
 * copies the Builder's fields into final fields. equals compares the three fields pair by pair,
 * and hashCode caches their combined hash in the inherited hashCode field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class FavoriteSummary extends Message {

  /**
   * The constructor never applies these DEFAULT_ values, so a field left unset on the Builder
   * stays null in the built message, and readers must fall back to the constant themselves.
   */
  public static final Integer DEFAULT_TOTAL_COUNT = 0;
  public static final Long DEFAULT_UPDATE_TIME = 0L;
  public static final Long DEFAULT_VERSION = 0L;

  @ProtoField(tag = 1, type = INT32)
  public final Integer total_count;

  @ProtoField(tag = 2, type = INT64)
  public final Long update_time;

  @ProtoField(tag = 3, type = INT64)
  public final Long version;

  private FavoriteSummary(Builder builder) {
    super(builder);
    this.total_count = builder.total_count;
    this.update_time = builder.update_time;
    this.version = builder.version;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FavoriteSummary)) return false;
    FavoriteSummary o = (FavoriteSummary) other;
    return equals(total_count, o.total_count)
        && equals(update_time, o.update_time)
        && equals(version, o.version);
  }

  @Override
  public int hashCode() {
    // The inherited cache is 0 until the hash is first computed. For example, total_count 2 with
    // update_time and version null gives 2, then 2*37=74, then 74*37=2738, which is stored and
    // returned on later calls.
    int result = hashCode;
    if (result == 0) {
      result = total_count != null ? total_count.hashCode() : 0;
      result = result * 37 + (update_time != null ? update_time.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FavoriteSummary> {

    public Integer total_count;
    public Long update_time;
    public Long version;

    public Builder() {
    }

    public Builder(FavoriteSummary message) {
      super(message);
      // With a null message every field stays unset, the same as with the no-argument constructor.
      if (message == null) return;
      this.total_count = message.total_count;
      this.update_time = message.update_time;
      this.version = message.version;
    }

    public Builder total_count(Integer total_count) {
      this.total_count = total_count;
      return this;
    }

    public Builder update_time(Long update_time) {
      this.update_time = update_time;
      return this;
    }

    public Builder version(Long version) {
      this.version = version;
      return this;
    }

    @Override
    public FavoriteSummary build() {
      return new FavoriteSummary(this);
    }
  }
}
