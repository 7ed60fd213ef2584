/*
 * Immutable Wire message holding an author name, a published date and HTML content, built through
 * its nested Builder and compared field by field.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ArticleDetail extends Message {

  public static final String DEFAULT_AUTHOR = "";
  /**
   * The default is the boxed 0L, but the constructor does not apply it, so an unset published_date
   * reads as null.
   */
  public static final Long DEFAULT_PUBLISHED_DATE = 0L;
  public static final String DEFAULT_CONTENT_HTML = "";

  @ProtoField(tag = 1, type = STRING)
  public final String author;

  /**
   * INT64 is held as a boxed Long, which is null when never set; nothing shown fixes its unit.
   */
  @ProtoField(tag = 2, type = INT64)
  public final Long published_date;

  @ProtoField(tag = 3, type = STRING)
  public final String content_html;

  private ArticleDetail(Builder builder) {
    super(builder);
    this.author = builder.author;
    this.published_date = builder.published_date;
    this.content_html = builder.content_html;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ArticleDetail)) return false;
    ArticleDetail o = (ArticleDetail) other;
    return equals(author, o.author)
        && equals(published_date, o.published_date)
        && equals(content_html, o.content_html);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field once it is non-zero. With all three
    // fields null it stays 0 and is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = author != null ? author.hashCode() : 0;
      result = result * 37 + (published_date != null ? published_date.hashCode() : 0);
      result = result * 37 + (content_html != null ? content_html.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ArticleDetail> {

    public String author;
    public Long published_date;
    public String content_html;

    public Builder() {
    }

    /**
     * A null message leaves all three builder fields null after the base constructor runs.
     */
    public Builder(ArticleDetail message) {
      super(message);
      if (message == null) return;
      this.author = message.author;
      this.published_date = message.published_date;
      this.content_html = message.content_html;
    }

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder published_date(Long published_date) {
      this.published_date = published_date;
      return this;
    }

    public Builder content_html(String content_html) {
      this.content_html = content_html;
      return this;
    }

    @Override
    public ArticleDetail build() {
      // Each build() creates a fresh message from the current builder values, and the builder
      // stays usable.
      return new ArticleDetail(this);
    }
  }
}
