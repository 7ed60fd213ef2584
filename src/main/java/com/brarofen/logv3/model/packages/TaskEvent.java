/*
 * Defines an immutable protobuf message, mapped by Wire, that records one task event: an identity
 * number, three enum fields for status, result and action, error and result text, a nested
 * ViewLogPackage and a 64-bit count. Callers set values through the chained setters of the nested
 * Builder and then call build, which copies every builder field into the final fields. The
 * Builder(TaskEvent) constructor copies the other way, so an existing message can be copied and
 * altered. Each of the three nested enums carries an explicit wire number that getValue returns.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class TaskEvent extends Message
{

  /**
   * These are the proto default values, but the constructor never applies them, so any field left
   * unset on the builder stays null in the built message.
   */
  public static final String DEFAULT_ERROR_DETAIL = "";
  public static final String DEFAULT_RESULT_INFO = "";
  public static final Status DEFAULT_STATUS = Status.START;
  public static final Result DEFAULT_RESULT = Result.SUCCESS;
  public static final Action DEFAULT_ACTION = Action.DOWNLOAD;
  public static final Long DEFAULT_EFFECT_NUM = 0L;
  public static final Integer DEFAULT_IDENTITY = 0;

  /**
   * Each tag is the protobuf field number used on the wire, so changing or reusing a tag breaks
   * compatibility with data already encoded.
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer identity;

  @ProtoField(tag = 2, type = Message.Datatype.ENUM)
  public final Status status;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final Result result;

  @ProtoField(tag = 4, type = Message.Datatype.ENUM)
  public final Action action;

  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String error_detail;

  /**
   * No datatype is given because this field is itself a message, encoded as a nested
   * ViewLogPackage.
   */
  @ProtoField(tag = 6)
  public final ViewLogPackage view_log_package;

  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String result_info;

  @ProtoField(tag = 8, type = Message.Datatype.INT64)
  public final Long effect_num;

  /**
   * Only Builder.build calls this. It copies the builder's references as they stand, so a null
   * builder field stays null here.
   */
  private TaskEvent(Builder builder)
  {
    super(builder);
    this.identity = builder.identity;
    this.status = builder.status;
    this.result = builder.result;
    this.action = builder.action;
    this.error_detail = builder.error_detail;
    this.view_log_package = builder.view_log_package;
    this.result_info = builder.result_info;
    this.effect_num = builder.effect_num;
  }

  @Override
  public boolean equals(Object other)
  {
    // Two messages are equal when both are TaskEvents and all eight fields match. Message.equals
    // compares each pair null-safely, so two null fields count as equal.
    if (other == this) return true;
    if (!(other instanceof TaskEvent)) return false;
    TaskEvent o = (TaskEvent) other;
    return equals(identity, o.identity) && equals(status, o.status) && equals(result, o.result) &&
        equals(action, o.action) && equals(error_detail, o.error_detail) &&
        equals(view_log_package, o.view_log_package) && equals(result_info, o.result_info) &&
        equals(effect_num, o.effect_num);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // message whose real hash is 0 is recomputed on every call, which still gives the same value
    // because the fields are final.
    int result = hashCode;
    if (result == 0) {
      result = identity != null ? identity.hashCode() : 0;
      result = result * 37 + (status != null ? status.hashCode() : 0);
      // The field needs this.result here because the local variable result shadows it.
      result = result * 37 + (this.result != null ? this.result.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (error_detail != null ? error_detail.hashCode() : 0);
      result = result * 37 + (view_log_package != null ? view_log_package.hashCode() : 0);
      result = result * 37 + (result_info != null ? result_info.hashCode() : 0);
      result = result * 37 + (effect_num != null ? effect_num.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Holds mutable public fields, and each setter returns the builder so calls chain. Because build
   * only reads these fields, the same builder can build again.
   */
  public static final class Builder extends Message.Builder<TaskEvent>
  {

    public Integer identity;
    public Status status;
    public Result result;
    public Action action;
    public String error_detail;
    public ViewLogPackage view_log_package;
    public String result_info;
    public Long effect_num;

    public Builder()
    {
    }

    public Builder(TaskEvent message)
    {
      super(message);
      // A null message leaves every field null, the same as the no-argument constructor.
      if (message == null) return;
      this.identity = message.identity;
      this.status = message.status;
      this.result = message.result;
      this.action = message.action;
      this.error_detail = message.error_detail;
      this.view_log_package = message.view_log_package;
      this.result_info = message.result_info;
      this.effect_num = message.effect_num;
    }

    public Builder identity(Integer identity)
    {
      this.identity = identity;
      return this;
    }

    public Builder status(Status status)
    {
      this.status = status;
      return this;
    }

    public Builder result(Result result)
    {
      this.result = result;
      return this;
    }

    public Builder action(Action action)
    {
      this.action = action;
      return this;
    }

    public Builder error_detail(String error_detail)
    {
      this.error_detail = error_detail;
      return this;
    }

    public Builder view_log_package(ViewLogPackage view_log_package)
    {
      this.view_log_package = view_log_package;
      return this;
    }

    public Builder result_info(String result_info)
    {
      this.result_info = result_info;
      return this;
    }

    public Builder effect_num(Long effect_num)
    {
      this.effect_num = effect_num;
      return this;
    }

    @Override
    public TaskEvent build()
    {
      // Checks no field, so the message may hold null for any field left unset.
      return new TaskEvent(this);
    }
  }

  /**
   * Each constant's wire number is passed to the constructor and returned by getValue. Here the
   * numbers happen to match the ordinals.
   */
  public enum Status
    implements ProtoEnum
  {

    START(0),
    RETRY(1),
    END(2),
    PAUSE(3),
    READY(4),
    PENDING(5),
    TRIGGER(6);

    private final int value;

    private Status(int value) { this.value = value; }

    @Override
    public int getValue() {
      return value;
    }
  }

  public enum Result
    implements ProtoEnum
  {

    SUCCESS(0),
    FAIL(1),
    CANCEL(2);

    private final int value;

    private Result(int value) { this.value = value; }

    @Override
    public int getValue() {
      return value;
    }
  }

  public enum Action
    implements ProtoEnum
  {

    DOWNLOAD(0),
    CONNECT(1),
    PAY(2),
    TRANSFER(3),
    PLAY(4),
    READ(5),
    OPEN(6),
    SEARCH(7),
    LOGIN_IN(8),
    SIGN_UP(9),
    CLEAR(10),
    UPGRADE(11),
    SYNC(12),
    SHARE(13),
    SELF_UPGRADE(14),
    ORDER(15),
    UPDATE_DEVICE_STATUS(16),
    /**
     * From here on, the wire value runs one ahead of the ordinal because no constant has 17. For
     * example, CONNECTION_SCAN_ADB has ordinal 17 but getValue 18, so code must use getValue, not
     * ordinal, to get the number.
     */
    CONNECTION_SCAN_ADB(18),
    CONNECTION_GET_DEVICE_INFO(19),
    CONNECTION_DOWNLOAD_DRIVER(20),
    CONNECTION_INSTALL_DRIVER(21),
    CONNECTION_ADB_IS_ONLINE(22),
    CONNECTION_GET_UDID(23),
    CONNECTION_CHECK_PROXY(24),
    CONNECTION_INSTALL_PROXY(25),
    CONNECTION_UPGRADE_PROXY(26),
    CONNECTION_FORWARD(27),
    SET_AS_WALLPAPER(28),
    CONNECTION_OPEN_DEBUG_VIEW(29),
    INSTALL(30),
    UNINSTALL(31),
    BACKGROUND_DOWNLOAD(32),
    PUSH(33),
    PREFETCH_BOX(34),
    PREFETCH_VIDEO(35),
    MATCH_APPS(36),
    VIEW_EVENT(37),
    TRIGGER_EVENT(38),
    STORY(39),
    SUGGESTION(40),
    SUGGESTION_NOTIFICATION(41),
    NOTIFICATION_CLICK(42),
    LOCK(43),
    UNLOCK(44),
    LAUNCH(45),
    USER_STAT(46),
    SSO(47),
    SNAPLOCK_SETTINGS(48),
    SETTING_PASSWORD(49),
    ERROR_REPORT(50),
    INTENT_EXECUTE(51),
    STORY_LIFECYCLE(52),
    ACCESS_ADDITION_EXECUTE(53),
    RESET(54),
    AUTO_INSTALL_CLICK(55),
    AUTO_INSTALL_BIND(56),
    AUTO_INSTALL_UNBIND(57),
    APPLY_AUTH(58),
    LOG_TRACK(59),
    ACCESSIBILITY_BIND(60),
    ACCESSIBILITY_UNBIND(61),
    TOAST(62),
    HIBERNATION(63),
    LUCKY_MONEY(64),
    HIBERNATION_CLICK(65),
    SHORTCUT(66),
    SCAN(67);

    private final int value;

    private Action(int value) { this.value = value;}


    @Override
    public int getValue() {
      return value;
    }
  }
}
