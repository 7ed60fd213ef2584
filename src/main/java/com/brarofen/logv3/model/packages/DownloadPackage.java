/*
 * Records a download's status as a one-field immutable Wire message built through the nested
 * Builder; equals and hashCode depend only on that status.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

public final class DownloadPackage extends Message {

  /**
   * Not applied by the constructor, so an unset status stays null rather than PENDING.
   */
  public static final Status DEFAULT_STATUS = Status.PENDING;

  @ProtoField(tag = 1, type = ENUM)
  public final Status status;

  private DownloadPackage(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DownloadPackage)) return false;
    DownloadPackage o = (DownloadPackage) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With a single field, the hash is just the enum's identity hash, which changes between JVM
      // runs; a null status gives 0 and is recomputed on each call.
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DownloadPackage> {

    public Status status;

    public Builder() {
    }

    public Builder(DownloadPackage message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public DownloadPackage build() {
      return new DownloadPackage(this);
    }
  }

  /**
   * Wire numbers run from 1 to 5 in declaration order, one above each constant's ordinal.
   */
  public enum Status implements ProtoEnum {
    PENDING(1),
    RUNNING(2),
    CANCELED(3),
    SUCCEED(4),
    FAILED(5),
    ;

    private final int value;

    private Status(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * An enum with a single constant whose wire number is 1; no field of this message has this type.
   */
  public enum VerifyType implements ProtoEnum {
    NONE(1),
    ;

    private final int value;

    private VerifyType(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
