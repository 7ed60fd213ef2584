/*
 * An immutable protobuf message describing the client that logged an event: product, platform,
 * first and last source, locale, language and version. It is one part of the common package that
 * each event carries, and it is filled through its Builder.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ClientPackage extends Message {

  /**
   * Product and Language each have a single constant, so these defaults are also the only values
   * those fields can take besides null.
   */
  public static final Product DEFAULT_PRODUCT = Product.RIPPLE;
  public static final Platform DEFAULT_PLATFORM = Platform.ANDROID_PHONE;
  public static final String DEFAULT_FIRST_SOURCE = "";
  public static final String DEFAULT_LAST_SOURCE = "";
  public static final String DEFAULT_LOCALE = "";
  public static final Language DEFAULT_LANGUAGE = Language.SIMPLE_CHINESE;
  public static final String DEFAULT_VERSION_NAME = "";
  /**
   * DEFAULT_VERSION_CODE is a boxed 0; version_code is an Integer, so a code that is never set
   * stays null rather than 0.
   */
  public static final Integer DEFAULT_VERSION_CODE = 0;

  @ProtoField(tag = 1, type = ENUM)
  public final Product product;

  @ProtoField(tag = 2, type = ENUM)
  public final Platform platform;

  /**
   * first_source and last_source are separate free strings; nothing here keeps them in step or
   * fills one from the other.
   */
  @ProtoField(tag = 3, type = STRING)
  public final String first_source;

  @ProtoField(tag = 4, type = STRING)
  public final String last_source;

  @ProtoField(tag = 5, type = STRING)
  public final String locale;

  @ProtoField(tag = 6, type = ENUM)
  public final Language language;

  @ProtoField(tag = 7, type = STRING)
  public final String version_name;

  /**
   * Tags 1 through 8 follow the field order here, but the tag, not the declaration order, is what
   * fixes the encoding.
   */
  @ProtoField(tag = 8, type = INT32)
  public final Integer version_code;

  private ClientPackage(Builder builder) {
    super(builder);
    this.product = builder.product;
    this.platform = builder.platform;
    this.first_source = builder.first_source;
    this.last_source = builder.last_source;
    this.locale = builder.locale;
    this.language = builder.language;
    this.version_name = builder.version_name;
    this.version_code = builder.version_code;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientPackage)) return false;
    ClientPackage o = (ClientPackage) other;
    // Enum fields compare by identity, since each constant is a singleton; the strings and the
    // Integer compare by value.
    return equals(product, o.product)
        && equals(platform, o.platform)
        && equals(first_source, o.first_source)
        && equals(last_source, o.last_source)
        && equals(locale, o.locale)
        && equals(language, o.language)
        && equals(version_name, o.version_name)
        && equals(version_code, o.version_code);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Enum hashCode in Java is the identity hash, so with product, platform or language set this
      // value changes between runs. It means something in memory only, not as a stored key. As in
      // the other messages, a result of 0 is recomputed on every call.
      result = product != null ? product.hashCode() : 0;
      result = result * 37 + (platform != null ? platform.hashCode() : 0);
      result = result * 37 + (first_source != null ? first_source.hashCode() : 0);
      result = result * 37 + (last_source != null ? last_source.hashCode() : 0);
      result = result * 37 + (locale != null ? locale.hashCode() : 0);
      result = result * 37 + (language != null ? language.hashCode() : 0);
      result = result * 37 + (version_name != null ? version_name.hashCode() : 0);
      result = result * 37 + (version_code != null ? version_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientPackage> {

    public Product product;
    public Platform platform;
    public String first_source;
    public String last_source;
    public String locale;
    public Language language;
    public String version_name;
    public Integer version_code;

    public Builder() {
    }

    /**
     * Copying an existing client is how to change one field, say last_source: new
     * Builder(client).last_source(s).build() keeps the other seven as they were.
     */
    public Builder(ClientPackage message) {
      super(message);
      if (message == null) return;
      this.product = message.product;
      this.platform = message.platform;
      this.first_source = message.first_source;
      this.last_source = message.last_source;
      this.locale = message.locale;
      this.language = message.language;
      this.version_name = message.version_name;
      this.version_code = message.version_code;
    }

    public Builder product(Product product) {
      this.product = product;
      return this;
    }

    public Builder platform(Platform platform) {
      this.platform = platform;
      return this;
    }

    public Builder first_source(String first_source) {
      this.first_source = first_source;
      return this;
    }

    public Builder last_source(String last_source) {
      this.last_source = last_source;
      return this;
    }

    public Builder locale(String locale) {
      this.locale = locale;
      return this;
    }

    public Builder language(Language language) {
      this.language = language;
      return this;
    }

    public Builder version_name(String version_name) {
      this.version_name = version_name;
      return this;
    }

    public Builder version_code(Integer version_code) {
      this.version_code = version_code;
      return this;
    }

    @Override
    public ClientPackage build() {
      return new ClientPackage(this);
    }
  }

  /**
   * The number passed to each constant is what goes on the wire; RIPPLE is 1.
   */
  public enum Product implements ProtoEnum {
    RIPPLE(1),
    ;

    private final int value;

    private Product(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * ANDROID_PHONE encodes as 1 and ANDROID_TABLET as 2. A new platform needs a new number, because
   * reusing one would make old records decode as the new platform.
   */
  public enum Platform implements ProtoEnum {
    ANDROID_PHONE(1),
    ANDROID_TABLET(2),
    ;

    private final int value;

    private Platform(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Only SIMPLE_CHINESE exists, encoded as 1, so a language that is set can only be this value.
   */
  public enum Language implements ProtoEnum {
    SIMPLE_CHINESE(1),
    ;

    private final int value;

    private Language(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
