/*
 * A Wire protobuf message with auth_text, auth_url, deauth_text and a nested Dialog message in
 * deauth_dialog. Builder collects the fields and build() freezes them into the message. equals
 * compares all four fields, with the Dialog compared by its own equals. hashCode combines them
 * with factor 37 and caches the result in the inherited hashCode field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class AppAuth extends Message {

  public static final String DEFAULT_AUTH_TEXT = "";
  public static final String DEFAULT_AUTH_URL = "";
  public static final String DEFAULT_DEAUTH_TEXT = "";

  @ProtoField(tag = 1, type = STRING)
  public final String auth_text;

  @ProtoField(tag = 2, type = STRING)
  public final String auth_url;

  @ProtoField(tag = 3, type = STRING)
  public final String deauth_text;

  /**
   * No datatype is given, so Wire reads this field as a nested message, here a Dialog.
   */
  @ProtoField(tag = 4)
  public final Dialog deauth_dialog;

  private AppAuth(Builder builder) {
    super(builder);
    this.auth_text = builder.auth_text;
    this.auth_url = builder.auth_url;
    this.deauth_text = builder.deauth_text;
    this.deauth_dialog = builder.deauth_dialog;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppAuth)) return false;
    AppAuth o = (AppAuth) other;
    return equals(auth_text, o.auth_text)
        && equals(auth_url, o.auth_url)
        && equals(deauth_text, o.deauth_text)
        && equals(deauth_dialog, o.deauth_dialog);
  }

  @Override
  public int hashCode() {
    // Computed only while the cached field holds 0. For example, with only auth_text set, its
    // string hash h ends as h·37·37·37.
    int result = hashCode;
    if (result == 0) {
      result = auth_text != null ? auth_text.hashCode() : 0;
      result = result * 37 + (auth_url != null ? auth_url.hashCode() : 0);
      result = result * 37 + (deauth_text != null ? deauth_text.hashCode() : 0);
      result = result * 37 + (deauth_dialog != null ? deauth_dialog.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AppAuth> {

    public String auth_text;
    public String auth_url;
    public String deauth_text;
    public Dialog deauth_dialog;

    public Builder() {
    }

    /**
     * Copies each field of an existing message to change and rebuild. The Dialog is shared by
     * reference. A null message gives an empty builder.
     */
    public Builder(AppAuth message) {
      super(message);
      if (message == null) return;
      this.auth_text = message.auth_text;
      this.auth_url = message.auth_url;
      this.deauth_text = message.deauth_text;
      this.deauth_dialog = message.deauth_dialog;
    }

    public Builder auth_text(String auth_text) {
      this.auth_text = auth_text;
      return this;
    }

    public Builder auth_url(String auth_url) {
      this.auth_url = auth_url;
      return this;
    }

    public Builder deauth_text(String deauth_text) {
      this.deauth_text = deauth_text;
      return this;
    }

    public Builder deauth_dialog(Dialog deauth_dialog) {
      this.deauth_dialog = deauth_dialog;
      return this;
    }

    /**
     * Each build makes a new message, so later setter calls do not change messages already built.
     */
    @Override
    public AppAuth build() {
      return new AppAuth(this);
    }
  }
}
