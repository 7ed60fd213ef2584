/*
 * Immutable Wire protobuf message holding an extension pack's description, its supported CPU type
 * strings, a matched flag, a size and a list of DownloadUrl messages. Values are set on the nested
 * Builder and frozen by build(), which passes the builder to the private constructor. The
 * Builder(ExtensionPack) constructor goes the other way, so a caller can start an edited copy.
 * equals and hashCode cover all five fields, and the hash is cached in the inherited hashCode
 * field after its first computation.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class ExtensionPack extends Message {

  public static final String DEFAULT_DESCRIPTION = "";
  public static final List<String> DEFAULT_SUPPORTED_CPU_TYPES = Collections.emptyList();
  public static final Boolean DEFAULT_MATCHED = false;
  public static final Long DEFAULT_SIZE = 0L;
  public static final List<DownloadUrl> DEFAULT_DOWNLOAD_URLS = Collections.emptyList();

  /**
   * Tags 1 to 5 are the protobuf field numbers written on the wire, so renumbering a field breaks
   * decoding of data written with the old number.
   */
  @ProtoField(tag = 1, type = STRING)
  public final String description;

  @ProtoField(tag = 2, type = STRING, label = REPEATED)
  public final List<String> supported_cpu_types;

  @ProtoField(tag = 3, type = BOOL)
  public final Boolean matched;

  @ProtoField(tag = 4, type = INT64)
  public final Long size;

  @ProtoField(tag = 5, label = REPEATED)
  public final List<DownloadUrl> download_urls;

  /**
   * No DEFAULT_ constant is applied here, so a field left unset on the builder stays null. The two
   * repeated fields go through immutableCopyOf, while the scalars are taken as they are.
   */
  private ExtensionPack(Builder builder) {
    super(builder);
    this.description = builder.description;
    this.supported_cpu_types = immutableCopyOf(builder.supported_cpu_types);
    this.matched = builder.matched;
    this.size = builder.size;
    this.download_urls = immutableCopyOf(builder.download_urls);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    // instanceof is false for null, so equals(null) returns false without a separate null check.
    if (!(other instanceof ExtensionPack)) return false;
    ExtensionPack o = (ExtensionPack) other;
    return equals(description, o.description)
        && equals(supported_cpu_types, o.supported_cpu_types)
        && equals(matched, o.matched)
        && equals(size, o.size)
        && equals(download_urls, o.download_urls);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the hash as not yet computed, so a message whose fields happen to hash to 0 is
    // recomputed on every call.
    if (result == 0) {
      result = description != null ? description.hashCode() : 0;
      // A null list contributes 1, the same value List.hashCode gives for an empty list, so a null
      // list and an empty one hash alike.
      result = result * 37 + (supported_cpu_types != null ? supported_cpu_types.hashCode() : 1);
      result = result * 37 + (matched != null ? matched.hashCode() : 0);
      result = result * 37 + (size != null ? size.hashCode() : 0);
      result = result * 37 + (download_urls != null ? download_urls.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ExtensionPack> {

    public String description;
    public List<String> supported_cpu_types;
    public Boolean matched;
    public Long size;
    public List<DownloadUrl> download_urls;

    public Builder() {
    }

    public Builder(ExtensionPack message) {
      super(message);
      // A null message leaves every builder field null, the same as the no-argument constructor.
      if (message == null) return;
      this.description = message.description;
      this.supported_cpu_types = copyOf(message.supported_cpu_types);
      this.matched = message.matched;
      this.size = message.size;
      this.download_urls = copyOf(message.download_urls);
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    /**
     * Unlike the scalar setters, the list setters pass the value through checkForNulls before
     * storing it.
     */
    public Builder supported_cpu_types(List<String> supported_cpu_types) {
      this.supported_cpu_types = checkForNulls(supported_cpu_types);
      return this;
    }

    public Builder matched(Boolean matched) {
      this.matched = matched;
      return this;
    }

    public Builder size(Long size) {
      this.size = size;
      return this;
    }

    public Builder download_urls(List<DownloadUrl> download_urls) {
      this.download_urls = checkForNulls(download_urls);
      return this;
    }

    @Override
    public ExtensionPack build() {
      return new ExtensionPack(this);
    }
  }
}
