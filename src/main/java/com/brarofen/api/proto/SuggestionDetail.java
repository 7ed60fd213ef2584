/*
 * Defines a protobuf message with no fields. equals is true for any SuggestionDetail, and the hash
 * is always 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;

public final class SuggestionDetail extends Message {

  private SuggestionDetail(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SuggestionDetail;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<SuggestionDetail> {

    public Builder() {
    }

    public Builder(SuggestionDetail message) {
      super(message);
    }

    @Override
    public SuggestionDetail build() {
      return new SuggestionDetail(this);
    }
  }
}
