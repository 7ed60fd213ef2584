/*
 * Holds an immutable protobuf reply with five fields: a status code, a repeated list of Entity
 * messages, a next_url string, a has_more flag and a 64-bit favor_head. Callers fill a Builder and
 * call build, and the private constructor passes the entity list through immutableCopyOf while
 * assigning the other fields directly. equals compares all five fields, and hashCode caches their
 * combined hash in the inherited field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The common reply of the .proto list APIs: a page of entities and how to get the next one.
 */
public final class HttpResponse extends Message {

  /**
   * None of these defaults is applied at build time, so a field never set on the Builder reads as
   * null in the message.
   */
  public static final Integer DEFAULT_STATUS = 0;
  public static final List<Entity> DEFAULT_ENTITY = Collections.emptyList();
  public static final String DEFAULT_NEXT_URL = "";
  public static final Boolean DEFAULT_HAS_MORE = false;
  public static final Long DEFAULT_FAVOR_HEAD = 0L;

  @ProtoField(tag = 1, type = INT32)
  public final Integer status;

  /**
   * No Datatype is given because the elements are Entity messages; REPEATED makes the field a
   * list.
   */
  @ProtoField(tag = 2, label = REPEATED)
  public final List<Entity> entity;

  @ProtoField(tag = 3, type = STRING)
  public final String next_url;

  @ProtoField(tag = 4, type = BOOL)
  public final Boolean has_more;

  @ProtoField(tag = 5, type = INT64)
  public final Long favor_head;

  private HttpResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.entity = immutableCopyOf(builder.entity);
    this.next_url = builder.next_url;
    this.has_more = builder.has_more;
    this.favor_head = builder.favor_head;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof HttpResponse)) return false;
    HttpResponse o = (HttpResponse) other;
    return equals(status, o.status)
        && equals(entity, o.entity)
        && equals(next_url, o.next_url)
        && equals(has_more, o.has_more)
        && equals(favor_head, o.favor_head);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list adds 1 where a null scalar adds 0. For example, status 0 with every other
      // field null gives 0, then 1, 37, 1369 and finally 50653.
      result = result * 37 + (entity != null ? entity.hashCode() : 1);
      result = result * 37 + (next_url != null ? next_url.hashCode() : 0);
      result = result * 37 + (has_more != null ? has_more.hashCode() : 0);
      result = result * 37 + (favor_head != null ? favor_head.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<HttpResponse> {

    public Integer status;
    public List<Entity> entity;
    public String next_url;
    public Boolean has_more;
    public Long favor_head;

    public Builder() {
    }

    /**
     * This constructor starts from an existing reply so that one field, such as next_url, can be
     * changed before rebuilding. The entity list goes through copyOf, and the other fields are
     * assigned directly.
     */
    public Builder(HttpResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.entity = copyOf(message.entity);
      this.next_url = message.next_url;
      this.has_more = message.has_more;
      this.favor_head = message.favor_head;
    }

    public Builder status(Integer status) {
      this.status = status;
      return this;
    }

    /**
     * The list passes through checkForNulls before it is stored, so its elements are checked when
     * they are set rather than at build time.
     */
    public Builder entity(List<Entity> entity) {
      this.entity = checkForNulls(entity);
      return this;
    }

    public Builder next_url(String next_url) {
      this.next_url = next_url;
      return this;
    }

    public Builder has_more(Boolean has_more) {
      this.has_more = has_more;
      return this;
    }

    public Builder favor_head(Long favor_head) {
      this.favor_head = favor_head;
      return this;
    }

    @Override
    public HttpResponse build() {
      return new HttpResponse(this);
    }
  }
}
