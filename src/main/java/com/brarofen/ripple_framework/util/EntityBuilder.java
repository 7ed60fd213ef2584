/*
 * Static factories that assemble placeholder entities for list layouts: empty states, tabs,
 * section titles and dividers. Each public factory passes a fixed template to the private build
 * method, and every argument it does not take from the caller is filled with a class default.
 */
package com.brarofen.ripple_framework.util;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;

public class EntityBuilder {

  /**
   * Default entity id; none of these entities carries a real id, so each gets -1.
   */
  private static final long DEFAULT_ID = -1L;
  /**
   * Default timestamp, used by every factory except buildDivider, which passes the caller's date.
   */
  private static final long DEFAULT_TIMESTAMP = -1L;
  private static final ContentTypeEnum.ContentType DEFAULT_TYPE = ContentTypeEnum.ContentType.NOT_SUPPORT;

  private EntityBuilder() {
  }

  /**
   * Keeps the caller's title, subtitle, url and uri but uses the default content type.
   */
  public static Entity buildEmpty(String title, String subtitle, String url, String uri) {

    return build(DEFAULT_ID, DEFAULT_TYPE, TemplateTypeEnum.TemplateType.EMPTY, title, subtitle, DEFAULT_TIMESTAMP,
        url, uri);
  }

  /**
   * Unlike the other factories, the content type is TAB rather than the default, and there is no
   * subtitle.
   */
  public static Entity buildTab(String title, String url, String uri) {

    return build(DEFAULT_ID, ContentTypeEnum.ContentType.TAB, TemplateTypeEnum.TemplateType.TAB, title, null, DEFAULT_TIMESTAMP,
        url, uri);
  }

  public static Entity buildSectionTitle(String title, String subTitle) {

    return build(DEFAULT_ID, DEFAULT_TYPE, TemplateTypeEnum.TemplateType.SECTION_TITLE, title, subTitle,
        DEFAULT_TIMESTAMP, null, null);
  }

  /**
   * Only the publish date comes from the caller; title, subtitle, url and uri are all null.
   */
  public static Entity buildDivider(long datePublished) {

    return build(DEFAULT_ID, DEFAULT_TYPE, TemplateTypeEnum.TemplateType.DIVIDER, null, null, datePublished,
        null, null);
  }

  // ---------------- Private Functions ---------------- //

  private static Entity build(long id, ContentTypeEnum.ContentType type, TemplateTypeEnum.TemplateType template, String title, String subTitle,
      long datePublished, String url, String uri) {

    // An Action is always attached, even when url and uri are both null, as for section titles and
    // dividers.
    Action action = new Action.Builder().url(url).intent(uri).build();

    return new Entity.Builder()
      .id(id)
      .type(type.getValue())
      .template(template.getValue())
      .title(title)
      .sub_title(subTitle)
      .action(action)
      .datePublished(datePublished)
      .build();
  }

}
