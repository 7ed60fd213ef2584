/*
 * Defines an immutable Wire protobuf message that pairs two strings, type and source, created by
 * setting them on the nested Builder and calling build.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TriggerPackage extends Message
{

  /**
   * The constructor does not apply these defaults. An unset field stays null and does not equal,
   * in equals, a field explicitly set to the default.
   */
  public static final String DEFAULT_SOURCE = "";
  public static final String DEFAULT_TYPE = "";

  /**
   * Type takes tag 1 even though its default is declared second; on the wire only the tag numbers
   * matter.
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String type;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String source;

  private TriggerPackage(Builder builder)
  {
    super(builder);
    this.type = builder.type;
    this.source = builder.source;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this) return true;
    if (!(other instanceof TriggerPackage)) return false;
    TriggerPackage o = (TriggerPackage) other;
    // Both fields must match, and each pair is compared null-safely.
    return equals(type, o.type) && equals(source, o.source);
  }

  @Override
  public int hashCode() {
    // The hash is cached after the first call. For example, type null and source "a" gives 0*37 +
    // 97 = 97, which is the hash of "a".
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (source != null ? source.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TriggerPackage>
  {

    public String type;
    public String source;

    public Builder()
    {
    }

    public Builder(TriggerPackage message)
    {
      super(message);
      // A null message leaves both fields null.
      if (message == null) return;
      this.type = message.type;
      this.source = message.source;
    }

    public Builder type(String type)
    {
      this.type = type;
      return this;
    }

    public Builder source(String source)
    {
      this.source = source;
      return this;
    }

    @Override
    public TriggerPackage build()
    {
      // No field is required, so build never rejects a partly filled builder.
      return new TriggerPackage(this);
    }
  }
}
