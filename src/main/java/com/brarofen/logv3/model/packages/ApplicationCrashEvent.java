/*
 * An immutable protobuf message describing a crash or ANR: a free-text detail, the kind as an enum
 * and a nested view package. It is filled through its Builder and compared field by field.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ApplicationCrashEvent extends Message {

  public static final String DEFAULT_DETAIL = "";
  /**
   * DEFAULT_TYPE is CRASH, but nothing here assigns it, so an unset type stays null.
   */
  public static final Type DEFAULT_TYPE = Type.CRASH;

  @ProtoField(tag = 1, type = STRING)
  public final String detail;

  @ProtoField(tag = 2, type = ENUM)
  public final Type type;

  /**
   * The annotation gives no type, which Wire reads as a nested message field.
   */
  @ProtoField(tag = 3)
  public final ViewLogPackage view;

  private ApplicationCrashEvent(Builder builder) {
    super(builder);
    this.detail = builder.detail;
    this.type = builder.type;
    this.view = builder.view;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationCrashEvent)) return false;
    ApplicationCrashEvent o = (ApplicationCrashEvent) other;
    return equals(detail, o.detail)
        && equals(type, o.type)
        && equals(view, o.view);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is cached like in the other messages, with 0 meaning not computed, so a crash
      // with all three fields null is rehashed on every call. Enum hashCode is identity-based in
      // Java, so once the type is set the hash varies between processes.
      result = detail != null ? detail.hashCode() : 0;
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (view != null ? view.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ApplicationCrashEvent> {

    public String detail;
    public Type type;
    public ViewLogPackage view;

    public Builder() {
    }

    public Builder(ApplicationCrashEvent message) {
      super(message);
      if (message == null) return;
      this.detail = message.detail;
      this.type = message.type;
      this.view = message.view;
    }

    public Builder detail(String detail) {
      this.detail = detail;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder view(ViewLogPackage view) {
      this.view = view;
      return this;
    }

    @Override
    public ApplicationCrashEvent build() {
      return new ApplicationCrashEvent(this);
    }
  }

  /**
   * getValue is the number written on the wire (CRASH 1, ANR 2); renumbering changes how events
   * already stored decode.
   */
  public enum Type implements ProtoEnum {
    CRASH(1),
    ANR(2),
    ;

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
