/*
 * Defines a Wire protobuf message describing one user interaction with a view: the element
 * touched, the action taken, the page URL, module and name strings, an optional position
 * (IndexPackage) and a numeric value. Instances are immutable and are only created through the
 * nested Builder, whose public fields the private constructor copies. equals compares all seven
 * fields, and hashCode computes once and stores the result in the hashCode field inherited from
 * Message. The Element and Action enums report their wire numbers through getValue.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class ViewLogPackage extends Message{
  /**
   * The constructor copies builder values unchanged, so an unset field stays null. These DEFAULT_
   * constants are never applied by the code here.
   */
  public static final String DEFAULT_NAME = "";
  public static final String DEFAULT_MODULE = "";
  public static final Long DEFAULT_VALUE = 0L;

  /**
   * Tag numbers, not declaration order, identify fields on the wire. element (2) and action (3)
   * come before url_package (1) here. Changing a tag makes previously encoded data decode into the
   * wrong field.
   */
  @ProtoField(tag = 2, type = Message.Datatype.ENUM)
  public final Element element;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final Action action;

  @ProtoField(tag = 1)
  public final UrlPackage url_package;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String module;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String name;

  @ProtoField(tag = 5)
  public final IndexPackage index;

  @ProtoField(tag = 7, type = Message.Datatype.INT64)
  public final Long value;
  public static final Element DEFAULT_ELEMENT = Element.BUTTON;
  public static final Action DEFAULT_ACTION = Action.REDIRECT;

  /**
   * Reachable only through Builder.build(). super(builder) runs first, then each field takes the
   * builder's current value.
   */
  private ViewLogPackage(Builder builder) {
    super(builder);
    this.url_package = builder.url_package;
    this.element = builder.element;
    this.action = builder.action;
    this.module = builder.module;
    this.index = builder.index;
    this.name = builder.name;
    this.value = builder.value;
  }

  /**
   * Two messages are equal only if the other is also a ViewLogPackage and all seven fields match
   * under the inherited two-argument equals helper.
   */
  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ViewLogPackage)) return false;
    ViewLogPackage o_copy = (ViewLogPackage) o;
    return equals(url_package, o_copy.url_package)
        && equals(element, o_copy.element)
        && equals(action, o_copy.action)
        && equals(module, o_copy.module)
        && equals(index, o_copy.index)
        && equals(name, o_copy.name)
        && equals(value, o_copy.value);
  }

  @Override public int hashCode() {
    // A cached value of 0 means "not yet computed". A message whose hash really is 0 is recomputed
    // on every call, but the result is still the same. Null fields contribute 0, and each step
    // multiplies the running total by 37.
    int result = hashCode;
    if (result == 0) {
      result = url_package != null ? url_package.hashCode() : 0;
      result = result * 37 + (element != null ? element.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (module != null ? module.hashCode() : 0);
      result = result * 37 + (index != null ? index.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Setters only assign and return this for chaining. build() does no checks of its own, so any
   * combination of null fields can be built.
   */
  public static final class Builder extends Message.Builder<ViewLogPackage> {

    public UrlPackage url_package;
    public Element element;
    public Action action;
    public String module;
    public IndexPackage index;
    public String name;
    public Long value;

    public Builder() {
    }

    public Builder(ViewLogPackage message) {
      super(message);
      // A null message gives an empty builder, the same as the no-argument constructor.
      // super(message) is still called first.
      if (message == null) return;
      this.url_package = message.url_package;
      this.element = message.element;
      this.action = message.action;
      this.module = message.module;
      this.index = message.index;
      this.name = message.name;
      this.value = message.value;
    }

    public Builder url_package(UrlPackage url_package) {
      this.url_package = url_package;
      return this;
    }

    public Builder element(Element element) {
      this.element = element;
      return this;
    }

    public Builder action(Action action) {
      this.action = action;
      return this;
    }

    public Builder module(String module) {
      this.module = module;
      return this;
    }

    public Builder index(IndexPackage index) {
      this.index = index;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder value(Long value) {
      this.value = value;
      return this;
    }

    @Override public ViewLogPackage build() {
      return new ViewLogPackage(this);
    }
  }

  /**
   * Position of the element, for example within a list, as a primary index and a sub_index. It
   * uses the same immutable message, builder, equals and cached-hash pattern as the outer class.
   */
  public static final class IndexPackage extends Message{
    public static final Integer DEFAULT_INDEX = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer index;
    public static final Integer DEFAULT_SUB_INDEX = 0;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer sub_index;

    private IndexPackage(Builder builder) {
      super(builder);
      this.index = builder.index;
      this.sub_index = builder.sub_index;
    }

    @Override public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof IndexPackage)) return false;
      IndexPackage o_copy = (IndexPackage) o;
      return equals(index, o_copy.index)
          && equals(sub_index, o_copy.sub_index);
    }

    /**
     * Integer.hashCode is the integer itself. So index=1 and sub_index=2 give 1*37+2 = 39, and
     * both null give 0, which is recomputed each time.
     */
    @Override public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = index != null ? index.hashCode() : 0;
        result = result * 37 + (sub_index != null ? sub_index.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    public static final class Builder extends Message.Builder<IndexPackage> {

      public Integer index;
      public Integer sub_index;

      public Builder() {
      }

      public Builder(IndexPackage message) {
        super(message);
        if (message == null) return;
        this.index = message.index;
        this.sub_index = message.sub_index;
      }

      public Builder index(Integer index) {
        this.index = index;
        return this;
      }

      public Builder sub_index(Integer sub_index) {
        this.sub_index = sub_index;
        return this;
      }

      @Override public IndexPackage build() {
        return new IndexPackage(this);
      }
    }
  }

  /**
   * Wire numbers start at 1 and differ from the ordinals: BUTTON has ordinal 0 but encodes as 1.
   * Moving or renumbering constants changes what existing encoded values mean.
   */
  public static enum Element implements ProtoEnum{
    BUTTON(1),
    TAB(2),
    INPUT_BOX(3),
    TEXT_LINK(4),
    CARD(5),
    SPINNER(6),
    MENU_ITEM(7),
    LIST_ITEM(8),
    LABEL(9),
    PROGRESS(10),
    BACK(11),
    HEADER(12),
    SUB_ACTION(13),
    POPUP_BUTTON(14),
    PAGE(15),
    ICON(16),
    SLIDE(17),
    PICTURE(18),
    SUB_TAB(19),
    FOOTER(20),
    COVER(21),
    NOTIFICATION(22),
    DIALOG_DETAIL(23),
    DIALOG_CATEGORY(24),
    NAVIGATION(25),
    CHECKBOX(26);

    private final int value;

    private Element(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  /**
   * Numbering follows the same rule as Element: getValue, not ordinal(), is encoded.
   * DEFAULT_ACTION is REDIRECT, the value-1 constant.
   */
  public static enum Action implements ProtoEnum{
    REDIRECT(1),
    EXPAND(2),
    SEARCH(3),
    CLEAR_SEARCH_HISTORY(4),
    POPUP(5),
    SUBSCRIBE(6),
    UNSUBSCRIBE(7),
    DOWNLOAD_ALL(8),
    UPGRADE_ALL(9),
    OPEN_URL(10),
    PAUSE(11),
    RESUME(12),
    REMOVE(13),
    SET_WALLPAPER(14),
    RETRY(15),
    SHARE(16),
    INFORMATION(17),
    ZOOM(18),
    CLEAR(19),
    FOCUS(20),
    DRAG(21),
    SET(22),
    OPEN(23),
    DOWNLOAD(24),
    CLOSE(25),
    SELECT(26),
    UNSELECT(27),
    REFRESH(28),
    ADD_APP(29),
    REMOVE_APP(30),
    MARK_FAVORITE(31),
    UNMARK_FAVORITE(32),
    TOGGLE(33),
    WIPE(34),
    PLAY(35),
    CHECK_UPGRADE(36),
    SUBMIT(37),
    RATE(38),
    ENTER(39),
    OPEN_IN_BROWSER(40),
    OPEN_IN_APP(41),
    OPEN_APPS(42),
    CLOSE_APPS(43),
    CLOSE_DETAIL(44),
    UPGRADE(45),
    UNINSTALL(46),
    IGNORE_UPGRADE(47),
    RESUME_UPGRADE(48),
    SWIPE_LEFT(49),
    SWIPE_RIGHT(50),
    PROMOTE_SIGNUP(51),
    SWITCH(52),
    RECEIVE(53),
    REUSE(54),
    COPY(55),
    ADD_FAVORITE_APP(56),
    REMOVE_FAVORITE_APP(57),
    ADD_STICKER(58),
    SCAN(59),
    CLEAN(60),
    ACCEPT(61),
    REJECT(62),
    CLICK(63);

    private final int value;

    private Action(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }
}
