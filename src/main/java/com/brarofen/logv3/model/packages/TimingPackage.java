/*
 * Defines an immutable Wire protobuf message holding three 64-bit numbers named start, end and
 * duration, built by setting them on the nested Builder and calling build. The message stores each
 * value as given and neither derives nor checks one from the others, so duration need not equal
 * end minus start.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TimingPackage extends Message
{

  /**
   * The constructor does not apply these defaults, so unset fields stay null.
   */
  public static final Long DEFAULT_START = 0L;
  public static final Long DEFAULT_END = 0L;
  public static final Long DEFAULT_DURATION = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public final Long start;

  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public final Long end;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public final Long duration;

  private TimingPackage(Builder builder)
  {
    super(builder);
    this.start = builder.start;
    this.end = builder.end;
    this.duration = builder.duration;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this) return true;
    if (!(other instanceof TimingPackage)) return false;
    TimingPackage o = (TimingPackage) other;
    // All three fields must match, and each pair is compared null-safely.
    return equals(start, o.start) && equals(end, o.end) && equals(duration, o.duration);
  }

  @Override
  public int hashCode() {
    // The hash is cached after the first call. For example, start 1 with end and duration null
    // gives 1, then 1*37+0 = 37, then 37*37+0 = 1369, since Long.hashCode(1) is 1 and a null field
    // adds 0.
    int result = hashCode;
    if (result == 0) {
      result = start != null ? start.hashCode() : 0;
      result = result * 37 + (end != null ? end.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TimingPackage>
  {

    public Long start;
    public Long end;
    public Long duration;

    public Builder()
    {
    }

    public Builder(TimingPackage message)
    {
      super(message);
      // A null message leaves all three fields null.
      if (message == null) return;
      this.start = message.start;
      this.end = message.end;
      this.duration = message.duration;
    }

    public Builder start(Long start)
    {
      this.start = start;
      return this;
    }

    public Builder end(Long end)
    {
      this.end = end;
      return this;
    }

    public Builder duration(Long duration)
    {
      this.duration = duration;
      return this;
    }

    @Override
    public TimingPackage build()
    {
      // No field is checked, so any of the three may be null.
      return new TimingPackage(this);
    }
  }
}
