/*
 * Immutable Wire message holding a repeated list of MapFieldEntry settings plus an hour, a title
 * and a subtitle. The Builder collects them and build() hands them to the private constructor,
 * where only the list passes through immutableCopyOf.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * Reply of config/client: key/value settings and the next-day notification.
 */
public final class ClientConfigResponse extends Message {

  /**
   * Empty-list default for config; the constructor does not substitute it.
   */
  public static final List<MapFieldEntry> DEFAULT_CONFIG = Collections.emptyList();
  /**
   * The default hour is 0. Nothing here limits alarm_hour to a 0 to 23 range, so any INT32 value
   * passes through.
   */
  public static final Integer DEFAULT_ALARM_HOUR = 0;
  public static final String DEFAULT_ALARM_TITLE = "";
  public static final String DEFAULT_ALARM_SUBTITLE = "";

  @ProtoField(tag = 1, label = REPEATED)
  public final List<MapFieldEntry> config;

  /**
   * An unset hour is null, yet it adds the same 0 to the hash as an hour of 0, since
   * Integer.valueOf(0).hashCode() is 0.
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer alarm_hour;

  @ProtoField(tag = 3, type = STRING)
  public final String alarm_title;

  @ProtoField(tag = 4, type = STRING)
  public final String alarm_subtitle;

  private ClientConfigResponse(Builder builder) {
    super(builder);
    this.config = immutableCopyOf(builder.config);
    this.alarm_hour = builder.alarm_hour;
    this.alarm_title = builder.alarm_title;
    this.alarm_subtitle = builder.alarm_subtitle;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientConfigResponse)) return false;
    ClientConfigResponse o = (ClientConfigResponse) other;
    return equals(config, o.config)
        && equals(alarm_hour, o.alarm_hour)
        && equals(alarm_title, o.alarm_title)
        && equals(alarm_subtitle, o.alarm_subtitle);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The list comes first and contributes 1 when null. With all fields null the result runs 1,
      // 37, 1369, 50653, which is cached because it is non-zero.
      result = config != null ? config.hashCode() : 1;
      result = result * 37 + (alarm_hour != null ? alarm_hour.hashCode() : 0);
      result = result * 37 + (alarm_title != null ? alarm_title.hashCode() : 0);
      result = result * 37 + (alarm_subtitle != null ? alarm_subtitle.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientConfigResponse> {

    public List<MapFieldEntry> config;
    public Integer alarm_hour;
    public String alarm_title;
    public String alarm_subtitle;

    public Builder() {
    }

    /**
     * Copies the four fields, with config going through copyOf and the rest taken as they are; a
     * null message leaves all four null.
     */
    public Builder(ClientConfigResponse message) {
      super(message);
      if (message == null) return;
      this.config = copyOf(message.config);
      this.alarm_hour = message.alarm_hour;
      this.alarm_title = message.alarm_title;
      this.alarm_subtitle = message.alarm_subtitle;
    }

    /**
     * Runs the list through checkForNulls before storing it; writing the public config field
     * directly bypasses that call.
     */
    public Builder config(List<MapFieldEntry> config) {
      this.config = checkForNulls(config);
      return this;
    }

    public Builder alarm_hour(Integer alarm_hour) {
      this.alarm_hour = alarm_hour;
      return this;
    }

    public Builder alarm_title(String alarm_title) {
      this.alarm_title = alarm_title;
      return this;
    }

    public Builder alarm_subtitle(String alarm_subtitle) {
      this.alarm_subtitle = alarm_subtitle;
      return this;
    }

    @Override
    public ClientConfigResponse build() {
      return new ClientConfigResponse(this);
    }
  }
}
