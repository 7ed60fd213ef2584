/*
 * Immutable Wire message wrapping a single url string, created through its Builder.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class DownloadUrl extends Message {

  public static final String DEFAULT_URL = "";

  @ProtoField(tag = 1, type = STRING)
  public final String url;

  private DownloadUrl(Builder builder) {
    super(builder);
    this.url = builder.url;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DownloadUrl)) return false;
    return equals(url, ((DownloadUrl) other).url);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // One expression does the caching: if the stored value is 0 it computes url's hash (0 for
    // null), stores it and returns it, so a null url is recomputed on each call.
    return result != 0 ? result : (hashCode = url != null ? url.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<DownloadUrl> {

    public String url;

    public Builder() {
    }

    public Builder(DownloadUrl message) {
      super(message);
      // A null message returns after the base constructor and leaves url null.
      if (message == null) return;
      this.url = message.url;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public DownloadUrl build() {
      return new DownloadUrl(this);
    }
  }
}
