/*
 * Defines the payloads posted on the event bus. Type names each kind of event, Event pairs a Type
 * with an untyped payload, and FollowChangedApp reports a follow-state change for one app,
 * identified by package name.
 */
package com.brarofen.ripple_framework;

import com.brarofen.ripple_framework.model.Model;

public class EventBusManager {

  public static enum Type {
    DOWNLOADING_APP_CHANGED,
    LOCAL_APP_CHANGED,
    COLOR_THEME_CHANGED,
    APP_FRAGMENT_LOADED,

    SUBSCRIBE_STATUS_CHANGE,


    FOLLOW_SYNC_SUCCESS,
    FOLLOW_DATA_READY,
    FOLLOW_DATA_ERROR,
    FOLLOW_DATA_CHANGE,

    FAVORITE_LOAD_READY,
    FAVORITE_DATA_CHANGE,
    FAVORITE_SYNC_SUCCESS,
    FAVORITE_SYNC_FAIL,

    WECHAT_SHARE_SUCCESS,
    USER_DATA_CHANGED,
    APP_IN_FOREGROUND,
    DOWNLOAD_CLEAR_TASKS_ACTION,

    MULTI_UNINSTALL,
    UNINSTALL_ALL,
    MULTI_UNINSTALL_SELECT,

    UNINSTALL_APP,
    PACKET_UNZIPPING,
    HOMEPAGE_REFRESH,
    DROP_ALL_SUBSCRIPTION,
    NEW_FOLLOW_USER,

    OFFLINE_SETTING_CHANGED,
    OFFLINE_STATUS_CHANGED,
    OFFLINE_CAN_OFFLINE_CHANGED,
    OFFLINE_CAN_BACKGROUND_OFFLINE_CHANGED,

    REFRESH_TO_LOAD_NEW_FEED,
    CATEGORY_CHANGED,
  }

  /**
   * Nothing ties the class of obj to type, so receivers must cast obj themselves, and it may be
   * null.
   */
  public static class Event {
    public Type type;
    public Object obj;

    public Event(Type type, Object obj) {
      this.type = type;
      this.obj = obj;
    }
  }

  public static class FollowChangedApp {
    public String app;
    public boolean isFollowed;

    public FollowChangedApp(String app, boolean isFollowed) {
      this.app = app;
      this.isFollowed = isFollowed;
    }

    /**
     * Matches on the package name in the model's app detail. Returns false, without throwing, when
     * the model, its detail or app is null.
     */
    public boolean isTheSameApp(Model model) {
      return model != null && model.getAppDetail() != null && app != null &&
          app.equals(model.getAppDetail().package_name);
    }

    @Override
    public String toString() {
      return "FollowChangedApp{" +
          "app='" + app + '\'' +
          ", isFollowed=" + isFollowed +
          '}';
    }
  }


}
