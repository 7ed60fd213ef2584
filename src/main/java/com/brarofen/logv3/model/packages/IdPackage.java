/*
 * Pairs a udid string with an identity string in an immutable Wire message. The nested Builder
 * gathers both, build() passes it to the private constructor, and equals and hashCode cover the
 * two fields.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class IdPackage extends Message {

  /**
   * Unset fields stay null; these defaults are never filled in here.
   */
  public static final String DEFAULT_UDID = "";
  public static final String DEFAULT_IDENTITY = "";

  @ProtoField(tag = 1, type = STRING)
  public final String udid;

  @ProtoField(tag = 2, type = STRING)
  public final String identity;

  private IdPackage(Builder builder) {
    super(builder);
    this.udid = builder.udid;
    this.identity = builder.identity;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IdPackage)) return false;
    IdPackage o = (IdPackage) other;
    return equals(udid, o.udid)
        && equals(identity, o.identity);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Order matters: swapping the udid and identity values changes the hash, e.g. hashes 1 and 2
      // give 1 * 37 + 2 = 39, but reversed they give 2 * 37 + 1 = 75.
      result = udid != null ? udid.hashCode() : 0;
      result = result * 37 + (identity != null ? identity.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IdPackage> {

    public String udid;
    public String identity;

    public Builder() {
    }

    public Builder(IdPackage message) {
      super(message);
      if (message == null) return;
      this.udid = message.udid;
      this.identity = message.identity;
    }

    public Builder udid(String udid) {
      this.udid = udid;
      return this;
    }

    public Builder identity(String identity) {
      this.identity = identity;
      return this;
    }

    @Override
    public IdPackage build() {
      return new IdPackage(this);
    }
  }
}
