/*
 * Immutable Wire message pairing a name string with an avatar Image message, created only through
 * its Builder.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class Author extends Message {

  public static final String DEFAULT_NAME = "";

  @ProtoField(tag = 1, type = STRING)
  public final String name;

  /**
   * No type is given, so avatar is a nested Image message, held by reference.
   */
  @ProtoField(tag = 2)
  public final Image avatar;

  private Author(Builder builder) {
    super(builder);
    this.name = builder.name;
    this.avatar = builder.avatar;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Author)) return false;
    Author o = (Author) other;
    return equals(name, o.name)
        && equals(avatar, o.avatar);
  }

  @Override
  public int hashCode() {
    // The name's hash is multiplied by 37 before the avatar's is added; with both null the result
    // is 0, so it is recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = name != null ? name.hashCode() : 0;
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Author> {

    public String name;
    public Image avatar;

    public Builder() {
    }

    /**
     * Copies name and avatar from message, sharing the Image reference; a null message leaves both
     * fields null.
     */
    public Builder(Author message) {
      super(message);
      if (message == null) return;
      this.name = message.name;
      this.avatar = message.avatar;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder avatar(Image avatar) {
      this.avatar = avatar;
      return this;
    }

    @Override
    public Author build() {
      return new Author(this);
    }
  }
}
