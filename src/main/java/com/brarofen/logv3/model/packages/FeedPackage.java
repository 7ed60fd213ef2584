/*
 * Carries a feed entry's identity, template and detail strings as an immutable Wire message. The
 * nested Builder collects the strings and the private constructor copies them field by field.
 * equals and hashCode cover all three strings in tag order.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class FeedPackage extends Message {

  /**
   * None of these is applied here: a field left unset on the Builder stays null in the message, so
   * equals tells an unset field apart from one set explicitly to its default.
   */
  public static final String DEFAULT_IDENTITY = "";
  public static final String DEFAULT_TEMPLATE = "";
  public static final String DEFAULT_DETAIL = "";

  @ProtoField(tag = 1, type = STRING)
  public final String identity;

  @ProtoField(tag = 2, type = STRING)
  public final String template;

  @ProtoField(tag = 3, type = STRING)
  public final String detail;

  private FeedPackage(Builder builder) {
    super(builder);
    this.identity = builder.identity;
    this.template = builder.template;
    this.detail = builder.detail;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FeedPackage)) return false;
    FeedPackage o = (FeedPackage) other;
    return equals(identity, o.identity)
        && equals(template, o.template)
        && equals(detail, o.detail);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: with only template set, hashing to 10, the result starts at 0, becomes 0 * 37 +
      // 10 = 10, then 10 * 37 + 0 = 370.
      result = identity != null ? identity.hashCode() : 0;
      result = result * 37 + (template != null ? template.hashCode() : 0);
      result = result * 37 + (detail != null ? detail.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FeedPackage> {

    public String identity;
    public String template;
    public String detail;

    public Builder() {
    }

    public Builder(FeedPackage message) {
      super(message);
      if (message == null) return;
      this.identity = message.identity;
      this.template = message.template;
      this.detail = message.detail;
    }

    public Builder identity(String identity) {
      this.identity = identity;
      return this;
    }

    public Builder template(String template) {
      this.template = template;
      return this;
    }

    public Builder detail(String detail) {
      this.detail = detail;
      return this;
    }

    /**
     * The builder can be reused after build(); later setter calls change only the messages built
     * after them.
     */
    @Override
    public FeedPackage build() {
      return new FeedPackage(this);
    }
  }
}
