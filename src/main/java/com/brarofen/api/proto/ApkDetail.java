/*
 * A Wire protobuf message with bytes_, version_name, version_code, md5 and a nested DownloadUrl
 * message in download_url. Builder collects the fields and build() freezes them into the message.
 * equals compares all five fields, with the nested message compared by its own equals. hashCode
 * folds the fields with factor 37 and caches the result in the inherited hashCode field,
 * recomputing only while it is 0.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ApkDetail extends Message {

  public static final Integer DEFAULT_BYTES_ = 0;
  public static final String DEFAULT_VERSION_NAME = "";
  public static final Integer DEFAULT_VERSION_CODE = 0;
  public static final String DEFAULT_MD5 = "";

  @ProtoField(tag = 1, type = INT32)
  public final Integer bytes_;

  @ProtoField(tag = 2, type = STRING)
  public final String version_name;

  @ProtoField(tag = 3, type = INT32)
  public final Integer version_code;

  @ProtoField(tag = 4, type = STRING)
  public final String md5;

  /**
   * No datatype is given, so Wire treats this field as a nested message, here a DownloadUrl.
   */
  @ProtoField(tag = 5)
  public final DownloadUrl download_url;

  private ApkDetail(Builder builder) {
    super(builder);
    this.bytes_ = builder.bytes_;
    this.version_name = builder.version_name;
    this.version_code = builder.version_code;
    this.md5 = builder.md5;
    this.download_url = builder.download_url;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApkDetail)) return false;
    ApkDetail o = (ApkDetail) other;
    return equals(bytes_, o.bytes_)
        && equals(version_name, o.version_name)
        && equals(version_code, o.version_code)
        && equals(md5, o.md5)
        && equals(download_url, o.download_url);
  }

  @Override
  public int hashCode() {
    // Nulls count as 0. For example, with only version_code=3 set: 0, 0, then 3, then 3·37=111,
    // then 111·37=4107.
    int result = hashCode;
    if (result == 0) {
      result = bytes_ != null ? bytes_.hashCode() : 0;
      result = result * 37 + (version_name != null ? version_name.hashCode() : 0);
      result = result * 37 + (version_code != null ? version_code.hashCode() : 0);
      result = result * 37 + (md5 != null ? md5.hashCode() : 0);
      result = result * 37 + (download_url != null ? download_url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ApkDetail> {

    public Integer bytes_;
    public String version_name;
    public Integer version_code;
    public String md5;
    public DownloadUrl download_url;

    public Builder() {
    }

    /**
     * Copies each field of an existing message. The DownloadUrl is the same instance, not a copy.
     * A null message leaves the builder empty.
     */
    public Builder(ApkDetail message) {
      super(message);
      if (message == null) return;
      this.bytes_ = message.bytes_;
      this.version_name = message.version_name;
      this.version_code = message.version_code;
      this.md5 = message.md5;
      this.download_url = message.download_url;
    }

    public Builder bytes_(Integer bytes_) {
      this.bytes_ = bytes_;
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

    public Builder md5(String md5) {
      this.md5 = md5;
      return this;
    }

    public Builder download_url(DownloadUrl download_url) {
      this.download_url = download_url;
      return this;
    }

    /**
     * Each call makes a new immutable message from the builder's current fields.
     */
    @Override
    public ApkDetail build() {
      return new ApkDetail(this);
    }
  }
}
