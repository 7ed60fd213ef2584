/*
 * Decides whether a new self-update version should be prompted or notified, records when the user
 * ignored one, posts the update-ready notification, starts or binds the configured update service,
 * and stores the last self-update result as JSON in Config. The static fields are shared state:
 * updateServiceType must be set through setUpdateServiceType before the service is started or
 * bound, and applicationIcon optionally overrides the notification icon. Showing a notification is
 * recorded the same way as an ignore, so the time and version gate in shouldNotifyUpdate then
 * holds back further notifications for that same version for three days.
 */
package com.brarofen.update.toolkit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarofen.update.Config;
import com.brarofen.update.LocalUpdateService;
import com.brarofen.update.protocol.UpdateInfo;

import java.io.File;

/**
 * Utility class for UpdateSDKs
 */
public class UpdateUtils {

  /**
   * Must be set before bindUpdateService or startUpdateService, because both build their explicit
   * intent from this class.
   */
  protected static Class<? extends LocalUpdateService> updateServiceType;
  /**
   * The value -1 means no icon was set, so notifications fall back to the application's own icon.
   */
  private static int applicationIcon = -1;
  public static void setUpdateServiceType(Class<? extends LocalUpdateService> type) {
    updateServiceType = type;
  }

  /**
   * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which is three days and still fits in int arithmetic
   * before widening to long.
   */
  private static final long PROMPT_SELF_UPGRADE_INTERVAL = 1000 * 60 * 60 * 24 * 3;
  private static final long NOTIFY_SELF_UPGRADE_INTERVAL = 1000 * 60 * 60 * 24 * 3;

  /**
   * 当前是newVersion，且满足条件的情况下，返回true
   * 
   * @return 当前是newVersion，且满足条件的情况下，返回true, 否则返回false
   */
  public static boolean shouldPromptUpdate(UpdateInfo.SelfUpdatePriority priority, String newVersion) {

    // True only when the priority is at least NORMAL and either three days have passed since the
    // last ignore or newVersion differs from the ignored one. Example: "2.0" was ignored one day
    // ago, so "2.0" gives false and "2.1" gives true.
    return (
        priority.compareTo(UpdateInfo.SelfUpdatePriority.NORMAL) >= 0)
        && (
            System.currentTimeMillis() - Config.getLastIgnoreUpdateTime() >= PROMPT_SELF_UPGRADE_INTERVAL
             || !Config.getLastIgnoreUpdateVersion().equals(newVersion));

  }

  /**
   * 当前是newVersion，且满足条件的情况下，返回true
   * 
   * @param forceNotifyHighPriority
   *          是否忽略版本优先级
   * @return 当前是newVersion，且满足条件的情况下，返回true, 否则返回false
   */
  public static boolean shouldNotifyUpdate(UpdateInfo.SelfUpdatePriority priority, String newVersion, boolean forceNotifyHighPriority) {
   
    // forceNotifyHighPriority skips only the priority check; the three-day and version gate still
    // applies.
    return (forceNotifyHighPriority|| priority.compareTo(UpdateInfo.SelfUpdatePriority.NORMAL) >= 0)
        && (
            System.currentTimeMillis() - Config.getLastIgnoreUpdateTime() >= NOTIFY_SELF_UPGRADE_INTERVAL
             || !Config.getLastIgnoreUpdateVersion().equals(newVersion));
  }
  
 

  /**
   * Stores the current time and the version, which are the two values both should... methods
   * compare against.
   */
  public static void onUserIgnoreUpdate(String newVersion) {

    Config.setLastIgnoreUpdateTime(System.currentTimeMillis());
    Config.setLastIgnoreSelfUpgradeVersion(newVersion);

  }

  public static void onNewVersionNotificationShowed(String newVersion) {
    // A shown notification counts as an ignore, which suppresses repeats of this version for three
    // days.
    onUserIgnoreUpdate(newVersion);
  }

  private static final int UPDATE_NOTIFICATION_ID = 100;

  /**
   * 设置notification小图标的id
   * 
   * @param iconImageId
   *          图标所在的id
   */
  public static void setNotificationIcon(int iconImageId) {
    applicationIcon = iconImageId;

  }

  public static void showNewVersionReadyNotification(
      Context context, Intent intent, UpdateInfo updateInfo, boolean forceNotify) {
      
      // If posting throws a RuntimeException, the trace is printed and the show is not recorded,
      // because the failure skips the call that records it.
      if(UpdateUtils.shouldNotifyUpdate(updateInfo.getPriority(), updateInfo.getVersion(), forceNotify)){
      try{
        // Request code 0 means a later call with an equal intent gets the existing
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the new ones.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setContentTitle(updateInfo.getUpdateTitle())
            .setContentText(updateInfo.getUpdateSubTitle())
            .setSmallIcon(applicationIcon==-1?context.getApplicationInfo().icon:applicationIcon)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);
        NotificationManager mNotifyMgr =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new update notification replace the previous one instead of
        // adding another.
        mNotifyMgr.notify(UPDATE_NOTIFICATION_ID, mBuilder.build());
  
        UpdateUtils.onNewVersionNotificationShowed(updateInfo.getVersion());
      } catch(RuntimeException e){
        e.printStackTrace();
      }
        
      }
  }

  /**
   * Posts the same notification as showNewVersionReadyNotification but bypasses shouldNotifyUpdate
   * and the exception handling, while still recording the version as shown.
   */
  public static void forceShowNewVersionReadyNotification(Context context, Intent intent, UpdateInfo updateInfo) {
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setContentTitle(updateInfo.getUpdateTitle())
        .setContentText(updateInfo.getUpdateSubTitle())
        .setSmallIcon(applicationIcon==-1?context.getApplicationInfo().icon:applicationIcon)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);
    NotificationManager mNotifyMgr =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotifyMgr.notify(UPDATE_NOTIFICATION_ID, mBuilder.build());

    UpdateUtils.onNewVersionNotificationShowed(updateInfo.getVersion());

  }

  private static final String PARAM_VERSION = "version";

  public static boolean bindUpdateService(Context context, ServiceConnection connection,
      LocalUpdateService.UpdateParams params) {
    Intent serviceIntent = new Intent(context, updateServiceType);
    Gson gson = new Gson();
    try {
      // Params travel as a JSON string under the "UPDATE_PARAMS" extra; if serialization throws,
      // the method returns false and never binds.
      serviceIntent.putExtra("UPDATE_PARAMS", gson.toJson(params));

    } catch (Exception e) {
      return false;
    }
    // BIND_AUTO_CREATE creates the service if it is not already running.
    return context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

  }

  public static ComponentName startUpdateService(Context context, LocalUpdateService.UpdateParams params) {

    Intent serviceIntent = new Intent(context, updateServiceType);
    Gson gson = new Gson();
    try {

      serviceIntent.putExtra("UPDATE_PARAMS", gson.toJson(params));

    } catch (Exception e) {
      // A serialization failure returns null, the same result callers get from startService when
      // no service is started.
      return null;
    }
    return context.startService(serviceIntent);
  }

  /**
   * 
   * @return 可能为null
   */
  public static SelfUpdateResult getLastSelfUpdateResult() {
    String resultStr = Config.getLastSelfUpdateResult();

    Gson gson = new Gson();
    // Decodes the JSON string written by saveLastSelfUpdateResult back into a SelfUpdateResult.
    return gson.fromJson(resultStr, new TypeToken<SelfUpdateResult>() {}.getType());
  }
  
  /**
   * 
   * @return 可能为null
   */
  public static SelfUpdateResult getAvailableLastSelfUpdateResult() {
    SelfUpdateResult result = getLastSelfUpdateResult();

    // The null checks come before the calls that use those fields, and the file check ensures the
    // installer is still on disk.
    if (result== null
        || result.updateInfo == null
        || result.installerPath == null
        || !result.updateInfo.isValid()
        || !result.updateInfo.hasNewVersion()
        || !new File(result.installerPath).exists()) {
      result = null;
    }

    return result;
  }

  public static void saveLastSelfUpdateResult(SelfUpdateResult result) {
    // A null result is stored as an empty string, which clears any earlier stored result.
    String resultStr = "";
    if (result != null) {
      Gson gson = new Gson();
      resultStr = gson.toJson(result, new TypeToken<SelfUpdateResult>() {}.getType());
    }

    Config.setLastSelfUpdateResult(resultStr);
  }

}
