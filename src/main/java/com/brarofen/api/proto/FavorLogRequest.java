/*
 * Immutable Wire protobuf message pairing a pb_version integer with a repeated list of FavorLog
 * entries, built through the nested Builder.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * Body of the favourites push: the local favour changes since the last sync.
 */
public final class FavorLogRequest extends Message {

  public static final Integer DEFAULT_PB_VERSION = 0;
  public static final List<FavorLog> DEFAULT_LOG = Collections.emptyList();

  @ProtoField(tag = 1, type = INT32)
  public final Integer pb_version;

  @ProtoField(tag = 2, label = REPEATED)
  public final List<FavorLog> log;

  private FavorLogRequest(Builder builder) {
    super(builder);
    this.pb_version = builder.pb_version;
    // The log list goes through immutableCopyOf, while pb_version is taken from the builder as it
    // is and stays null if never set.
    this.log = immutableCopyOf(builder.log);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FavorLogRequest)) return false;
    FavorLogRequest o = (FavorLogRequest) other;
    return equals(pb_version, o.pb_version)
        && equals(log, o.log);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = pb_version != null ? pb_version.hashCode() : 0;
      // A null log adds 1, the same as an empty list's own hashCode. For example, pb_version 3
      // with no entries hashes to 3*37+1 = 112 either way.
      result = result * 37 + (log != null ? log.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FavorLogRequest> {

    public Integer pb_version;
    public List<FavorLog> log;

    public Builder() {
    }

    public Builder(FavorLogRequest message) {
      super(message);
      // A null request leaves both fields null. Otherwise the list is taken through copyOf, so
      // entries can be added to the builder and rebuilt.
      if (message == null) return;
      this.pb_version = message.pb_version;
      this.log = copyOf(message.log);
    }

    public Builder pb_version(Integer pb_version) {
      this.pb_version = pb_version;
      return this;
    }

    public Builder log(List<FavorLog> log) {
      // checkForNulls runs on the list before it is stored; pb_version has no such check.
      this.log = checkForNulls(log);
      return this;
    }

    @Override
    public FavorLogRequest build() {
      return new FavorLogRequest(this);
    }
  }
}
