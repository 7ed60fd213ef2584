/*
 * An immutable protobuf message describing a resource: an identity, a provider name, a sub_type
 * string, a can_download flag and a Type. The Builder collects the values, and build() copies them
 * unchanged into final fields. Fields that were never set stay null rather than taking the
 * DEFAULT_ values. The Builder(ResourcePackage) constructor starts a builder from an existing
 * message, so a changed copy can be made.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ResourcePackage extends Message {

  public static final String DEFAULT_IDENTITY = "";
  public static final String DEFAULT_PROVIDER_NAME = "";
  public static final String DEFAULT_SUB_TYPE = "";
  /**
   * A null can_download is not the same as false here: equals tells them apart, and hashCode gives
   * null 0 but false 1237.
   */
  public static final Boolean DEFAULT_CAN_DOWNLOAD = false;
  public static final Type DEFAULT_TYPE = Type.WDJ_HOSTED;

  @ProtoField(tag = 1, type = STRING)
  public final String identity;

  @ProtoField(tag = 2, type = STRING)
  public final String provider_name;

  @ProtoField(tag = 3, type = STRING)
  public final String sub_type;

  @ProtoField(tag = 4, type = BOOL)
  public final Boolean can_download;

  @ProtoField(tag = 5, type = ENUM)
  public final Type type;

  /**
   * Fields are assigned straight from the builder, so later changes to that builder do not reach
   * this message.
   */
  private ResourcePackage(Builder builder) {
    super(builder);
    this.identity = builder.identity;
    this.provider_name = builder.provider_name;
    this.sub_type = builder.sub_type;
    this.can_download = builder.can_download;
    this.type = builder.type;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResourcePackage)) return false;
    ResourcePackage o = (ResourcePackage) other;
    return equals(identity, o.identity)
        && equals(provider_name, o.provider_name)
        && equals(sub_type, o.sub_type)
        && equals(can_download, o.can_download)
        && equals(type, o.type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = identity != null ? identity.hashCode() : 0;
      result = result * 37 + (provider_name != null ? provider_name.hashCode() : 0);
      result = result * 37 + (sub_type != null ? sub_type.hashCode() : 0);
      // Boolean hashes are 1231 for true and 1237 for false. With only can_download set to true,
      // result is still 0 after the three strings, becomes 1231 here, and the type step gives 1231
      // * 37 = 45547.
      result = result * 37 + (can_download != null ? can_download.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ResourcePackage> {

    public String identity;
    public String provider_name;
    public String sub_type;
    public Boolean can_download;
    public Type type;

    public Builder() {
    }

    /**
     * A null message leaves every field null, the same as the no-argument constructor.
     */
    public Builder(ResourcePackage message) {
      super(message);
      if (message == null) return;
      this.identity = message.identity;
      this.provider_name = message.provider_name;
      this.sub_type = message.sub_type;
      this.can_download = message.can_download;
      this.type = message.type;
    }

    public Builder identity(String identity) {
      this.identity = identity;
      return this;
    }

    public Builder provider_name(String provider_name) {
      this.provider_name = provider_name;
      return this;
    }

    public Builder sub_type(String sub_type) {
      this.sub_type = sub_type;
      return this;
    }

    public Builder can_download(Boolean can_download) {
      this.can_download = can_download;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    @Override
    public ResourcePackage build() {
      return new ResourcePackage(this);
    }
  }

  public enum Type implements ProtoEnum {
    /**
     * WDJ_HOSTED is 1 and PARTNER_PRIVATE is 2 on the wire, one more than each ordinal.
     */
    WDJ_HOSTED(1),
    PARTNER_PRIVATE(2),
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
