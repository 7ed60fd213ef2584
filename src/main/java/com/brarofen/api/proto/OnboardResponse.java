/*
 * Holds an immutable one-field protobuf reply carrying a single onboard_status flag under tag 1,
 * made through its Builder. equals compares the flag, and hashCode caches the flag's hash.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;

/**
 * Reply of onboard/get: whether the user has already been through onboarding.
 */
public final class OnboardResponse extends Message {

  /**
   * This default is not applied on build, so a reply whose Builder never set the flag holds null
   * here, not false.
   */
  public static final Boolean DEFAULT_ONBOARD_STATUS = false;

  @ProtoField(tag = 1, type = BOOL)
  public final Boolean onboard_status;

  private OnboardResponse(Builder builder) {
    super(builder);
    this.onboard_status = builder.onboard_status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof OnboardResponse)) return false;
    return equals(onboard_status, ((OnboardResponse) other).onboard_status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Boolean hashes are fixed: true gives 1231 and false gives 1237. Both are nonzero, so they
    // are cached after the first call; only a null flag gives 0 and is recomputed each time.
    return result != 0 ? result : (hashCode = onboard_status != null ? onboard_status.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<OnboardResponse> {

    public Boolean onboard_status;

    public Builder() {
    }

    public Builder(OnboardResponse message) {
      super(message);
      if (message == null) return;
      this.onboard_status = message.onboard_status;
    }

    public Builder onboard_status(Boolean onboard_status) {
      this.onboard_status = onboard_status;
      return this;
    }

    @Override
    public OnboardResponse build() {
      return new OnboardResponse(this);
    }
  }
}
