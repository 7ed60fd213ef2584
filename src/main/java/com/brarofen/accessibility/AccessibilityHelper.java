/*
 * Static helpers that check whether the app's auto-install accessibility service is turned on,
 * open the system page where the user can enable it, and fetch a server-side block flag for
 * auto-install. Loading the class registers a network listener. On the first change that finds the
 * network connected, that listener runs the block-list query and then unregisters itself. The
 * query result is written into AccessibilityConfig. isFroceTurnOff combines a flag from that
 * config with the live settings check to tell whether the service was contacted before but is off
 * now.
 */
package com.brarofen.accessibility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarofen.accessibility.autoinstall.RestApiContext;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.IntentUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.ripple_framework.ReceiverMonitor;
import com.brarofen.ripple_framework.installer.install.autoinstall.AutoInstallInfo;

public class AccessibilityHelper {

  /**
   * Flattened component name in package/class form. It is compared case-insensitively against each
   * entry of the enabled-services setting.
   */
  private static final String ACCESSIBILITY_SERVICE_NAME = "com.brarofen/com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher";
  /**
   * Created lazily on the first checkInBlockList call and reused for later calls.
   */
  private static RestApiContext restApiContext;

  private final static ReceiverMonitor.NetworkChangeListener LISTENER = new ReceiverMonitor.NetworkChangeListener() {

    @Override
    public void onNetworkChange(NetworkInfo networkInfo) {
      if (NetworkUtil.isNetworkConnected(GlobalConfig.getAppContext())) {
        checkInBlockList();
        // Removing inside the callback means this listener triggers the query only on the first
        // change that finds a connection.
        ReceiverMonitor.getInstance().removeNetworkChangeListener(LISTENER);
      }
    }
  };

  static {
    ReceiverMonitor.getInstance().addNetworkChangeListener(LISTENER);
  }

  private AccessibilityHelper() {
  }

  public static boolean isAccessibilityEnabled() {
    Context mContext = GlobalConfig.getAppContext();
    final String service = ACCESSIBILITY_SERVICE_NAME;
    boolean accessibilityFound = false;
    TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
    // The service list is only read when the global accessibility switch is on. Otherwise the
    // result stays false even if the service is listed.
    if (isAccessibilityEnable(mContext)) {
      // Enabled services are stored as a colon-separated list of component names
      String settingValue = Settings.Secure.getString(
          mContext.getContentResolver(),
          Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
      if (settingValue != null) {
        mStringColonSplitter.setString(settingValue);
        while (mStringColonSplitter.hasNext()) {
          String accessibilityService = mStringColonSplitter.next();
          // For a setting like "x/y:com.brarofen/...AccessibilityDispatcher" the splitter yields
          // two entries, and the second one sets the result to true.
          if (accessibilityService.equalsIgnoreCase(service)) {
            accessibilityFound = true;
            break;
          }
        }
      }
    }
    return accessibilityFound;
  }

  public static void checkInBlockList() {
    if (restApiContext == null) {
      restApiContext = new RestApiContext();
    }
    restApiContext.queryAutoInstallInfo(new Response.Listener<AutoInstallInfo>() {
      @Override
      public void onResponse(AutoInstallInfo autoInstallInfo) {
        if (autoInstallInfo != null) {
          // A null response leaves the stored block flag unchanged.
          AccessibilityConfig.setAutoInstallBlock(autoInstallInfo.getIsBlocked());
        }
      }
    }, new Response.ErrorListener() {
      // Failures are dropped, so the previously stored block flag stays in effect.
      @Override
      public void onErrorResponse(VolleyError volleyError) {
      }
    });
  }


  public static boolean isFroceTurnOff() {
    // True only when the service had been contacted before and is not enabled at this moment.
    return AccessibilityConfig.getAccessibilityContacted() && !isAccessibilityEnabled();
  }

  public static boolean isAccessibilityEnable(Context context) {
    // Starts at 0 so that a missing setting counts as disabled after the exception is caught.
    int accessibilityEnabled = 0;
    try {
      accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
          Settings.Secure.ACCESSIBILITY_ENABLED);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
    return accessibilityEnabled != 0;
  }

  public static boolean jumpToAccessibilitySettings(Context context) {
    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
    // Starting an activity from a non-Activity context requires the new-task flag.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // These extras ask the Settings app to open the toggle page for this specific service rather
    // than the general accessibility list.
    Bundle args = new Bundle();
    args.putParcelable("component_name", new ComponentName(GlobalConfig
            .getAppContext(),
        "com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher"));
    intent.putExtra(":settings:show_fragment_args", args);

    intent.putExtra(":settings:show_fragment", "com.android.settings.accessibility.ToggleAccessibilityServicePreferenceFragment");

    // If nothing resolves the accessibility action, the same intent is retried with the general
    // settings action. False means neither action could be handled.
    if (IntentUtils.canHandleIntent(context, intent)) {
      context.startActivity(intent);
      return true;
    } else {
      intent.setAction("android.settings.SETTINGS");
      if (IntentUtils.canHandleIntent(context, intent)) {
        context.startActivity(intent);
        return true;
      } else {
        return false;
      }
    }
  }
}
