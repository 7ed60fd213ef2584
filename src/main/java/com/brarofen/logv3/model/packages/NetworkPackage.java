/*
 * An immutable protobuf message, built with the Wire runtime, that describes a network connection:
 * a connection type, a cellular subtype and an isp string. Values are set on the nested Builder
 * and frozen by build(). build() copies each builder field as it is, so an unset field stays null;
 * this code does not apply the DEFAULT_ constants. equals and hashCode use all three fields, and
 * the hash is cached in the inherited hashCode field.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class NetworkPackage extends Message {

  public static final Type DEFAULT_TYPE = Type.UNKNOWN_TYPE;
  public static final Subtype DEFAULT_SUB_TYPE = Subtype.UNKNOWN;
  public static final String DEFAULT_ISP = "";

  /**
   * Tags 1 to 3 are the field numbers on the wire, so changing one stops data encoded with the old
   * number from being read into this field.
   */
  @ProtoField(tag = 1, type = ENUM)
  public final Type type;

  @ProtoField(tag = 2, type = ENUM)
  public final Subtype sub_type;

  @ProtoField(tag = 3, type = STRING)
  public final String isp;

  private NetworkPackage(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.sub_type = builder.sub_type;
    this.isp = builder.isp;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NetworkPackage)) return false;
    NetworkPackage o = (NetworkPackage) other;
    return equals(type, o.type)
        && equals(sub_type, o.sub_type)
        && equals(isp, o.isp);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks a hash not yet computed. A message whose hash really is 0, such as one with all
    // three fields null, therefore recomputes it on every call.
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (sub_type != null ? sub_type.hashCode() : 0);
      result = result * 37 + (isp != null ? isp.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<NetworkPackage> {

    public Type type;
    public Subtype sub_type;
    public String isp;

    public Builder() {
    }

    public Builder(NetworkPackage message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.sub_type = message.sub_type;
      this.isp = message.isp;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder sub_type(Subtype sub_type) {
      this.sub_type = sub_type;
      return this;
    }

    public Builder isp(String isp) {
      this.isp = isp;
      return this;
    }

    @Override
    public NetworkPackage build() {
      return new NetworkPackage(this);
    }
  }

  public enum Type implements ProtoEnum {
    /**
     * getValue returns these numbers, not the ordinal, so WIFI is sent as 3 although its ordinal
     * is 2.
     */
    UNKNOWN_TYPE(1),
    MOBILE(2),
    WIFI(3),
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

  public enum Subtype implements ProtoEnum {
    UNKNOWN(1),
    GPRS(2),
    EDGE(3),
    UMTS(4),
    CDMA(5),
    EVDO_0(6),
    EVDO_A(7),
    CDMA_1xRTT(8),
    HSDPA(9),
    HSUPA(10),
    HSPA(11),
    IDEN(12),
    EVDO_B(13),
    LTE(14),
    EHRPD(15),
    HSPAP(16),
    ;

    private final int value;

    private Subtype(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
