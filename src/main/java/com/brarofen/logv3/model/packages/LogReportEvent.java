/*
 * Bundles a common package, an event package, an extra package and a real-time flag into one
 * immutable Wire message. Values go into the nested Builder, and build() hands it to the private
 * constructor. equals and hashCode then recurse into each nested message.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;

public final class LogReportEvent extends Message {

  /**
   * Not applied by the constructor: an unset real_time stays null, and equals treats null and
   * false as different.
   */
  public static final Boolean DEFAULT_REAL_TIME = false;

  @ProtoField(tag = 1)
  public final CommonPackage common_package;

  @ProtoField(tag = 2)
  public final EventPackage event_package;

  @ProtoField(tag = 3)
  public final ExtraPackage extra_package;

  /**
   * The boxed Boolean has three states, null, true and false; code that unboxes it must check for
   * null first, or it throws NullPointerException.
   */
  @ProtoField(tag = 4, type = BOOL)
  public final Boolean real_time;

  private LogReportEvent(Builder builder) {
    super(builder);
    this.common_package = builder.common_package;
    this.event_package = builder.event_package;
    this.extra_package = builder.extra_package;
    this.real_time = builder.real_time;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LogReportEvent)) return false;
    LogReportEvent o = (LogReportEvent) other;
    return equals(common_package, o.common_package)
        && equals(event_package, o.event_package)
        && equals(extra_package, o.extra_package)
        && equals(real_time, o.real_time);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Hashing descends into each nested message, each of which caches its own hash; Boolean.TRUE
      // hashes to 1231 and FALSE to 1237, so a non-null real_time always changes the last step.
      result = common_package != null ? common_package.hashCode() : 0;
      result = result * 37 + (event_package != null ? event_package.hashCode() : 0);
      result = result * 37 + (extra_package != null ? extra_package.hashCode() : 0);
      result = result * 37 + (real_time != null ? real_time.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LogReportEvent> {

    public CommonPackage common_package;
    public EventPackage event_package;
    public ExtraPackage extra_package;
    public Boolean real_time;

    public Builder() {
    }

    public Builder(LogReportEvent message) {
      super(message);
      if (message == null) return;
      this.common_package = message.common_package;
      this.event_package = message.event_package;
      this.extra_package = message.extra_package;
      this.real_time = message.real_time;
    }

    public Builder common_package(CommonPackage common_package) {
      this.common_package = common_package;
      return this;
    }

    public Builder event_package(EventPackage event_package) {
      this.event_package = event_package;
      return this;
    }

    public Builder extra_package(ExtraPackage extra_package) {
      this.extra_package = extra_package;
      return this;
    }

    public Builder real_time(Boolean real_time) {
      this.real_time = real_time;
      return this;
    }

    @Override
    public LogReportEvent build() {
      return new LogReportEvent(this);
    }
  }
}
