/*
 * An immutable protobuf message of three optional strings for the account an event belongs to. It
 * is filled through its Builder and carried inside the common package, where its tags fix how it
 * is encoded.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class AccountPackage extends Message {

  /**
   * Nothing here applies these constants: a field that is never set stays null, so readers must
   * fall back to them themselves.
   */
  public static final String DEFAULT_UID = "";
  public static final String DEFAULT_TELEPHONE = "";
  public static final String DEFAULT_EMAIL = "";

  /**
   * The tag numbers fix the encoding, so changing one makes bytes already stored or sent read back
   * as a different or unknown field.
   */
  @ProtoField(tag = 1, type = STRING)
  public final String uid;

  @ProtoField(tag = 2, type = STRING)
  public final String telephone;

  @ProtoField(tag = 3, type = STRING)
  public final String email;

  private AccountPackage(Builder builder) {
    super(builder);
    this.uid = builder.uid;
    this.telephone = builder.telephone;
    this.email = builder.email;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AccountPackage)) return false;
    AccountPackage o = (AccountPackage) other;
    return equals(uid, o.uid)
        && equals(telephone, o.telephone)
        && equals(email, o.email);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the message's hashCode field, where 0 means not yet computed. For
    // example, uid "a" with the other two null gives 97, then 97*37 = 3589, then 3589*37 = 132793.
    // A message whose hash really is 0, such as one with all fields null, is recomputed on every
    // call.
    int result = hashCode;
    if (result == 0) {
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (telephone != null ? telephone.hashCode() : 0);
      result = result * 37 + (email != null ? email.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AccountPackage> {

    public String uid;
    public String telephone;
    public String email;

    public Builder() {
    }

    public Builder(AccountPackage message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.telephone = message.telephone;
      this.email = message.email;
    }

    public Builder uid(String uid) {
      this.uid = uid;
      return this;
    }

    public Builder telephone(String telephone) {
      this.telephone = telephone;
      return this;
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    @Override
    public AccountPackage build() {
      return new AccountPackage(this);
    }
  }
}
