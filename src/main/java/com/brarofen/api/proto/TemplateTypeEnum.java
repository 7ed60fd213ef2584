/*
 * Defines the card template kinds as a protocol-buffer enum for the Wire runtime, wrapped in an
 * empty message class that carries no fields of its own. Code reads and writes a template kind
 * through TemplateType, whose getValue supplies the integer sent on the wire. The outer message
 * and its Builder only act as the container, and the Builder is the sole way to create an instance
 * because the constructor is private.
 */
package com.brarofen.api.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;

public final class TemplateTypeEnum extends Message {

  /**
   * Wire encodes each constant by getValue, not by ordinal, and the two differ throughout:
   * NOT_SUPPORT has ordinal 0 but value -1, and APP has ordinal 1 but value 0. Values are not in
   * declaration order either; SINGLE_MICRO(86) sits between SINGLE_TINY(34) and SINGLE_GRAND(35),
   * so sorting or indexing by ordinal does not give wire order. A new constant needs a value no
   * other constant uses, since that number alone identifies it on the wire.
   */
  public enum TemplateType implements ProtoEnum {
    /**
     * The only negative value; every other constant uses zero or above.
     */
    NOT_SUPPORT(-1),
    APP(0),
    GAME(1),
    VIDEO(2),
    MUSIC(3),
    FEED(4),
    BAR(5),
    SECTION(6),
    BANNER(7),
    RECOMMEND(9),
    LIST_LANDSCAPE(10),
    TAB(11),
    LIST_PORTRAIT(12),
    LOAD_MORE(13),
    APP_LITE(14),
    GAME_LITE(15),
    FEED_LITE(16),
    APP_ATTACH(17),
    VIDEO_ATTACH(18),
    MUSIC_ATTACH(19),
    CATEGORY(20),
    APP_WITH_FEEDS(21),
    APP_PROVIDER(22),
    FEED_HF_PLAIN(23),
    FEED_MF_PLAIN(24),
    FEED_LF_PLAIN(25),
    FEED_HF_PIC(26),
    FEED_MF_PIC(27),
    FEED_LF_PIC(28),
    TODAY(29),
    LIST_AUTO_SUBSCRIBED(30),
    SINGLE_TALL(31),
    SINGLE_MINI(33),
    SINGLE_TINY(34),
    SINGLE_MICRO(86),
    SINGLE_GRAND(35),
    SINGLE_HIGHLIGHT(101),
    SINGLE_MINI_WITH_SPINNER(102),
    APP_SECTION_TITLE(104),
    SINGLE_TITLE_MORE(105),
    BOLD_DIVIDER(106),
    LIGHT_DIVIDER(107),
    SINGLE_LITE(108),
    LABEL(109),
    LOGIN(110),
    SECTION_AUTO_GRID(36),
    SECTION_PORTRAIT(37),
    SECTION_LANDSCAPE(38),
    SECTION_AUTO_GRID_HEADER_BOTTOM(39),
    SECTION_PORTRAIT_HEADER_BOTTOM(40),
    SECTION_LANDSCAPE_HEADER_BOTTOM(41),
    SECTION_TITLE_LITE(42),
    TOPIC_HEADER(43),
    SINGLE_MINI_WHITE(44),
    TOPIC_BOTTOM(45),
    TOPIC_BOTTOM_ITEM(46),
    /**
     * Values from 1001 up form separate numbered blocks (1001 to 1035, then 2001 onward, 3001,
     * 4001 onward, 5001 onward, 6001 onward), interleaved with low-numbered constants in
     * declaration order.
     */
    DIVIDER(1001),
    SECTION_TITLE(1002),
    INSTALLED_APP(1003),
    FOLLOW_APP(1004),
    CONTAINER_FEED(1005),
    BOX_PROVIDER(1006),
    BOX_PIC(1007),
    BOX_PLAIN(1008),
    BOX_VIDEO(1009),
    BOX_ATTACHMENT(1010),
    ARTICLE_TITLE(1011),
    ARTICLE_HEADER(1012),
    ARTICLE_FOOTER(1013),
    ARTICLE_IMAGE(1014),
    ARTICLE_TEXT(1015),
    ARTICLE_VIDEO(1016),
    ARTICLE_COVER(1017),
    ARTICLE_BLANK(1018),
    UPGRADE_APP(1019),
    IGNORE_UPGRADE_APP(1020),
    UPGRADE_APP_DIVIDER(1021),
    FEED_TYPE_TEXT(1022),
    FEED_TYPE_IMAGE(1023),
    ARTICLE_APP_ATTACH(1024),
    NEW_FEED_COUNT(1025),
    FEED_IMAGE_PROVIDER(1026),
    FEED_TYPE_VIDEO(1027),
    ARTICLE_VIDEO_ATTACH(1028),
    ARTICLE_FEED_PROVIDER(1029),
    FEED_VIDEO_PROVIDER(1030),
    SECTION_FOOTER(1031),
    ARTICLE_COPYRIGHT(1032),
    CATEGORY_APP_SELECTION(1033),
    CATEGORY_APP_DELETE(1034),
    MARGIN(1035),
    /**
     * Constants from here on return to low values, filling numbers such as 8 and 47 that the
     * earlier run skipped, so a constant's position says nothing about its number.
     */
    DEFAULT_TAB(8),
    APP_AUTO_SUBSCRIBED(70),
    GROUP(48),
    CATEGORY_DETAIL_TOP_LEVEL(47),
    CATEGORY_DETAIL_TAB(59),
    CATEGORY_DETAIL_SPINNER(60),
    LIST_ITEM_EXPEND(61),
    TEXT_GRANDE(50),
    TEXT_VENTI(51),
    SINGLE_PIC_GRANDE(52),
    SINGLE_PIC_VENTI(53),
    MULTI_PIC_GRANDE(54),
    MULTI_PIC_VENTI(55),
    SHORT_TEXT_GRANDE(56),
    SHORT_TEXT_VENTI(57),
    FEED_PROVIDER(58),
    FEED_CHANNEL(103),
    SINGLE_VIDEO(62),
    SINGLE_IMAGE(63),
    GRID(64),
    CARD_ICON_TINY(65),
    SINGLE_SMALL(66),
    SEE_MORE(67),
    END(68),
    SINGLE_TEXT(69),
    RICH_TEXT_GRANDE(71),
    RICH_TEXT_VENTI(72),
    SINGLE_TINY_NO_BUTTON(73),
    SCREENSHOT(74),
    RIPPLE_DIVIDER(75),
    COPYRIGHT_DIVIDER(76),
    DETAIL_STORY_TEXT(77),
    SEARCH_SECTION_ITEM(78),
    SEARCH_SINGLE_TINY(79),
    SEARCH_FILTER(80),
    SELECTED_SEARCH_FILTER(91),
    SEARCH_SORTER(81),
    SELECTED_SEARCH_SORTER(92),
    QUERY_KEYWORD(82),
    QUERY_HISTORY_KEYWORD(83),
    QUERY_HISTORY_CLEAR_ALL(84),
    VIEW_ALL_ACTION(85),
    DOWNLOAD_ITEM(87),
    IMAGE_VERTICAL(88),
    IMAGE_HORIZONTAL(89),
    DETAIL_UPGRADE_INFO(90),
    GRAND_CONTAINER(93),
    SECTION_GUESS(94),
    NAVIGATION(95),
    TIME_SPLITTER_CARD(96),
    FEED_BACK(97),
    INTRODUCTION(98),
    SEARCH_ITEM_EXPAND(99),
    SEARCH_VIEW_ALL(100),
    SINGLE_MINI_WITH_CONTAINER(111),
    LABEL_NO_MARGIN(112),
    FAVORITE_CARD(113),
    SELECTABLE_SINGLE_MINI(114),
    ONBOARD_SINGLE_IMAGE(115),
    EMBED_SINGLE_MINI(116),
    EMPTY(118),
    TEXT_DIVIDER(119),
    HEADER_NO_ARROW(120),
    ANNOUNCE(121),
    APP_COLLECTION(122),
    VERTICAL_CARD(123),
    VERTICAL_INTRODUCE_CARD(124),
    SINGLE_COMMON_HEADER(125),
    MULTI_LINE_COMMON_HEADER(126),
    SINGLE_COMMON_RIGHT_FOOTER(127),
    SINGLE_COMMON_CENTER_FOOTER(128),
    DESCRIPTION(129),
    FAVORITE_CATEGORY(130),
    IMMUTABLE_CATEGORY(131),
    CREATE_CATEGORY(132),
    RECOMMEND_FEED(133),
    VIDEO_ATTACH_BOX(134),
    APP_ATTACH_BOX(135),
    PIC_BOX(136),
    TEXT_BOX(137),
    ADD_CATEGORY(138),
    SURPRISE_DIRECT(139),
    SURPRISE_COMPLEX(140),
    SHOPPING_ATTACH(141),
    SINGLE_ARTICLE_ADJUST(142),
    MORPH_CARD_TYPE_1(143),
    MORPH_CARD_TYPE_2(144),
    MORPH_CARD_TYPE_3(145),
    MORPH_CARD_TYPE_4(146),
    MORPH_CARD_TYPE_5(147),
    SINGLE_MUSIC(150),
    SHORT_TEXT_QUOTE(151),
    MAGAZINE_COVER(200),
    MAGAZINE_BACK(201),
    QUESTION(202),
    ANSWER(203),
    ANSWER_HEADER(204),
    QUESTION_TINY(205),
    ADD_ANSWER(206),
    USER_PAGE_HEADER(207),
    DETAIL_HEADER(2001),
    DETAIL_TAB(2002),
    DETAIL_AWARD(2003),
    DETAIL_TAG(2004),
    DETAIL_VERTICAL_SECTION(2005),
    DETAIL_TINY_DIVERTION(2006),
    DETAIL_APP_INFO(2007),
    DETAIL_APP_COMMENT(2008),
    DETAIL_VERTICAL_SECTION_NO_ICON(2009),
    GIFT_DETAIL_DESCRIPTION(2010),
    DETAIL_APP_HISTORY(2011),
    DETAIL_APP_USER_NOTICE(2012),
    APP_DETAIL_BIND(2046),
    START_PAGE_SELF_UPDATE(3001),
    SUGGESTION_TEXT(4001),
    SEARCH_DIRECT(4002),
    SEARCH_HINT(4003),
    SEARCH_CATEGORY(4004),
    SCENE(5001),
    SCENE_SUGGESTION(5002),
    SUGGESTION_ACTION_GROUP(5003),
    SUGGESTION_ACTION(5004),
    SECTION_HORIZONTAL_SCROLL(5005),
    SINGLE_HIGHLIGHT_BIG(5006),
    SECTION_RECOMMEND_HORIZONTAL_SCROLL(5007),
    RECOMMEND_SINGLE_CARD(5008),
    ONBOARD_APP_RECOMMEND_HORIZONTAL_SCROLL(6001),
    ONBOARD_APP_RECOMMEND_HORIZONTAL_SCROLL_TWO_COL(6002),
    ONBOARD_APP_RECOMMEND_HORIZONTAL_THREE(6003),
    /**
     * MORPH_CARD(8000) and MORPH_CARD_END(9999) are the two largest values, kept apart from
     * MORPH_CARD_TYPE_1 to MORPH_CARD_TYPE_5 at 143 to 147.
     */
    MORPH_CARD(8000),
    MORPH_CARD_END(9999),
    ;

    /**
     * Fixed at construction, this is the integer Wire writes for the constant and matches against
     * when reading.
     */
    private final int value;

    private TemplateType(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  private TemplateTypeEnum(Builder builder) {
    super(builder);
  }

  /**
   * With no fields to compare, any two TemplateTypeEnum instances are equal; null or another type
   * fails the instanceof test and gives false.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TemplateTypeEnum)) return false;
    return true;
  }

  /**
   * A constant 0 keeps the equals contract, since every instance equals every other.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Holds no field values; build() only wraps it in a new message through the private constructor.
   */
  public static final class Builder extends Message.Builder<TemplateTypeEnum> {

    public Builder() {
    }

    /**
     * Copies from an existing message by handing it to the Wire base builder; with no declared
     * fields there is nothing further to copy.
     */
    public Builder(TemplateTypeEnum message) {
      super(message);
    }

    @Override
    public TemplateTypeEnum build() {
      return new TemplateTypeEnum(this);
    }
  }
}
