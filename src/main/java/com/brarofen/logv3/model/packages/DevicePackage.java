/*
 * Collects a device's operating system, hardware, identifier and storage-size details into an
 * immutable Wire message of seventeen optional fields. Callers fill the nested Builder through its
 * setters or by assigning its public fields directly. build() then hands the builder to the
 * private constructor, which copies each value across. equals compares every field pairwise, and
 * hashCode folds them in the same order with a factor of 37, caching the result in the inherited
 * hashCode field.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class DevicePackage extends Message {

  /**
   * These defaults are not applied by the constructor: an unset field stays null, so readers that
   * need a value fall back to these constants.
   */
  public static final String DEFAULT_OS = "";
  public static final String DEFAULT_OS_VERSION = "";
  public static final Integer DEFAULT_SDK_INT = 0;
  public static final String DEFAULT_MODEL = "";
  public static final String DEFAULT_BRAND = "";
  public static final String DEFAULT_ROM_VERSION = "";
  public static final String DEFAULT_ROM_NAME = "";
  public static final String DEFAULT_LAUNCHER_NAME = "";
  public static final String DEFAULT_CPU = "";
  public static final String DEFAULT_SCREEN = "";
  public static final String DEFAULT_MAC = "";
  public static final String DEFAULT_IMEI = "";
  public static final String DEFAULT_IMSI = "";
  public static final String DEFAULT_ANDROID_ID = "";
  public static final Long DEFAULT_MEMORY_SIZE = 0L;
  public static final Long DEFAULT_SDCARD1_SIZE = 0L;
  public static final Long DEFAULT_SDCARD2_SIZE = 0L;

  @ProtoField(tag = 1, type = STRING)
  public final String os;

  @ProtoField(tag = 2, type = STRING)
  public final String os_version;

  /**
   * INT32 field; the boxed Integer lets null mean "never set", which differs from an explicit 0,
   * and equals treats the two as different.
   */
  @ProtoField(tag = 3, type = INT32)
  public final Integer sdk_int;

  @ProtoField(tag = 4, type = STRING)
  public final String model;

  @ProtoField(tag = 5, type = STRING)
  public final String brand;

  @ProtoField(tag = 6, type = STRING)
  public final String rom_version;

  @ProtoField(tag = 7, type = STRING)
  public final String rom_name;

  @ProtoField(tag = 8, type = STRING)
  public final String launcher_name;

  @ProtoField(tag = 9, type = STRING)
  public final String cpu;

  @ProtoField(tag = 10, type = STRING)
  public final String screen;

  @ProtoField(tag = 11, type = STRING)
  public final String mac;

  @ProtoField(tag = 12, type = STRING)
  public final String imei;

  @ProtoField(tag = 13, type = STRING)
  public final String imsi;

  @ProtoField(tag = 14, type = STRING)
  public final String android_id;

  /**
   * The three sizes use INT64 so values above 2147483647 fit; Long.hashCode folds the high and low
   * 32 bits together, so 4294967296L hashes to 1.
   */
  @ProtoField(tag = 15, type = INT64)
  public final Long memory_size;

  @ProtoField(tag = 16, type = INT64)
  public final Long sdcard1_size;

  @ProtoField(tag = 17, type = INT64)
  public final Long sdcard2_size;

  /**
   * Copies the builder's values one by one; every field is final and holds a String or a boxed
   * number, so the built message stays as it is if the builder is reused afterwards.
   */
  private DevicePackage(Builder builder) {
    super(builder);
    this.os = builder.os;
    this.os_version = builder.os_version;
    this.sdk_int = builder.sdk_int;
    this.model = builder.model;
    this.brand = builder.brand;
    this.rom_version = builder.rom_version;
    this.rom_name = builder.rom_name;
    this.launcher_name = builder.launcher_name;
    this.cpu = builder.cpu;
    this.screen = builder.screen;
    this.mac = builder.mac;
    this.imei = builder.imei;
    this.imsi = builder.imsi;
    this.android_id = builder.android_id;
    this.memory_size = builder.memory_size;
    this.sdcard1_size = builder.sdcard1_size;
    this.sdcard2_size = builder.sdcard2_size;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DevicePackage)) return false;
    DevicePackage o = (DevicePackage) other;
    // && stops at the first differing field, so the order only affects speed; the inherited equals
    // helper counts two nulls as equal.
    return equals(os, o.os)
        && equals(os_version, o.os_version)
        && equals(sdk_int, o.sdk_int)
        && equals(model, o.model)
        && equals(brand, o.brand)
        && equals(rom_version, o.rom_version)
        && equals(rom_name, o.rom_name)
        && equals(launcher_name, o.launcher_name)
        && equals(cpu, o.cpu)
        && equals(screen, o.screen)
        && equals(mac, o.mac)
        && equals(imei, o.imei)
        && equals(imsi, o.imsi)
        && equals(android_id, o.android_id)
        && equals(memory_size, o.memory_size)
        && equals(sdcard1_size, o.sdcard1_size)
        && equals(sdcard2_size, o.sdcard2_size);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero doubles as the not-yet-computed marker, so a message whose hash really is 0 recomputes
    // on every call; for example a message with every field null, or with only sdk_int 0 and the
    // sizes 0L set, since those boxed zeros hash to 0.
    if (result == 0) {
      result = os != null ? os.hashCode() : 0;
      // Each step multiplies by 37 and adds the next field's hash, wrapping silently on int
      // overflow; with os hash 3 and os_version hash 4 the running value is 3 * 37 + 4 = 115
      // before sdk_int is folded in.
      result = result * 37 + (os_version != null ? os_version.hashCode() : 0);
      result = result * 37 + (sdk_int != null ? sdk_int.hashCode() : 0);
      result = result * 37 + (model != null ? model.hashCode() : 0);
      result = result * 37 + (brand != null ? brand.hashCode() : 0);
      result = result * 37 + (rom_version != null ? rom_version.hashCode() : 0);
      result = result * 37 + (rom_name != null ? rom_name.hashCode() : 0);
      result = result * 37 + (launcher_name != null ? launcher_name.hashCode() : 0);
      result = result * 37 + (cpu != null ? cpu.hashCode() : 0);
      result = result * 37 + (screen != null ? screen.hashCode() : 0);
      result = result * 37 + (mac != null ? mac.hashCode() : 0);
      result = result * 37 + (imei != null ? imei.hashCode() : 0);
      result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
      result = result * 37 + (android_id != null ? android_id.hashCode() : 0);
      result = result * 37 + (memory_size != null ? memory_size.hashCode() : 0);
      result = result * 37 + (sdcard1_size != null ? sdcard1_size.hashCode() : 0);
      result = result * 37 + (sdcard2_size != null ? sdcard2_size.hashCode() : 0);
      // Stores the result so later calls skip the seventeen field reads; any thread that computes
      // it gets the same value from the final fields.
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DevicePackage> {

    public String os;
    public String os_version;
    public Integer sdk_int;
    public String model;
    public String brand;
    public String rom_version;
    public String rom_name;
    public String launcher_name;
    public String cpu;
    public String screen;
    public String mac;
    public String imei;
    public String imsi;
    public String android_id;
    public Long memory_size;
    public Long sdcard1_size;
    public Long sdcard2_size;

    public Builder() {
    }

    /**
     * Copies each field so an existing message can be edited; the null check follows super, so a
     * null message gives an empty builder.
     */
    public Builder(DevicePackage message) {
      super(message);
      if (message == null) return;
      this.os = message.os;
      this.os_version = message.os_version;
      this.sdk_int = message.sdk_int;
      this.model = message.model;
      this.brand = message.brand;
      this.rom_version = message.rom_version;
      this.rom_name = message.rom_name;
      this.launcher_name = message.launcher_name;
      this.cpu = message.cpu;
      this.screen = message.screen;
      this.mac = message.mac;
      this.imei = message.imei;
      this.imsi = message.imsi;
      this.android_id = message.android_id;
      this.memory_size = message.memory_size;
      this.sdcard1_size = message.sdcard1_size;
      this.sdcard2_size = message.sdcard2_size;
    }

    /**
     * Each setter returns this so calls can be chained, as in new
     * Builder().os(a).sdk_int(b).build(); passing null puts the field back to unset.
     */
    public Builder os(String os) {
      this.os = os;
      return this;
    }

    public Builder os_version(String os_version) {
      this.os_version = os_version;
      return this;
    }

    public Builder sdk_int(Integer sdk_int) {
      this.sdk_int = sdk_int;
      return this;
    }

    public Builder model(String model) {
      this.model = model;
      return this;
    }

    public Builder brand(String brand) {
      this.brand = brand;
      return this;
    }

    public Builder rom_version(String rom_version) {
      this.rom_version = rom_version;
      return this;
    }

    public Builder rom_name(String rom_name) {
      this.rom_name = rom_name;
      return this;
    }

    public Builder launcher_name(String launcher_name) {
      this.launcher_name = launcher_name;
      return this;
    }

    public Builder cpu(String cpu) {
      this.cpu = cpu;
      return this;
    }

    public Builder screen(String screen) {
      this.screen = screen;
      return this;
    }

    public Builder mac(String mac) {
      this.mac = mac;
      return this;
    }

    public Builder imei(String imei) {
      this.imei = imei;
      return this;
    }

    public Builder imsi(String imsi) {
      this.imsi = imsi;
      return this;
    }

    public Builder android_id(String android_id) {
      this.android_id = android_id;
      return this;
    }

    public Builder memory_size(Long memory_size) {
      this.memory_size = memory_size;
      return this;
    }

    public Builder sdcard1_size(Long sdcard1_size) {
      this.sdcard1_size = sdcard1_size;
      return this;
    }

    public Builder sdcard2_size(Long sdcard2_size) {
      this.sdcard2_size = sdcard2_size;
      return this;
    }

    /**
     * Does no validation: any mix of null fields builds, and the same builder can build again to
     * make a separate, equal message.
     */
    @Override
    public DevicePackage build() {
      return new DevicePackage(this);
    }
  }
}
