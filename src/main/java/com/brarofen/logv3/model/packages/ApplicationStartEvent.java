/*
 * An immutable protobuf message with one enum field telling whether the app started fresh or was
 * restarted; it is filled through its Builder.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

public final class ApplicationStartEvent extends Message {

  /**
   * This is only a constant for readers; the builder leaves reason null until it is set.
   */
  public static final Reason DEFAULT_REASON = Reason.NEW;

  @ProtoField(tag = 1, type = ENUM)
  public final Reason reason;

  private ApplicationStartEvent(Builder builder) {
    super(builder);
    this.reason = builder.reason;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationStartEvent)) return false;
    ApplicationStartEvent o = (ApplicationStartEvent) other;
    return equals(reason, o.reason);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With the only field null, the hash is 0 and the cache never keeps it. With a reason set,
      // it is the enum's identity-based hash, which differs between processes.
      result = reason != null ? reason.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ApplicationStartEvent> {

    public Reason reason;

    public Builder() {
    }

    public Builder(ApplicationStartEvent message) {
      super(message);
      if (message == null) return;
      this.reason = message.reason;
    }

    public Builder reason(Reason reason) {
      this.reason = reason;
      return this;
    }

    @Override
    public ApplicationStartEvent build() {
      return new ApplicationStartEvent(this);
    }
  }

  /**
   * NEW is 1 and RESTART is 2 on the wire; these numbers, not the order of the constants, decide
   * the encoding.
   */
  public enum Reason implements ProtoEnum {
    NEW(1),
    RESTART(2),
    ;

    private final int value;

    private Reason(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
