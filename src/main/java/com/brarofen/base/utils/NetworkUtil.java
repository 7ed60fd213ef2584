package com.brarofen.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brarofen.base.config.GlobalConfig;

/**
 * The active network. Types are ConnectivityManager's (0 mobile, 1 Wi-Fi...), -1 for none.
 */
@SuppressWarnings("deprecation")
public class NetworkUtil {

  public static NetworkInfo getNetworkInfo(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager == null ? null : manager.getActiveNetworkInfo();
  }

  public static boolean isNetworkConnected(Context context) {
    NetworkInfo info = getNetworkInfo(context);
    return info != null && info.isConnected();
  }

  public static boolean isNetworkConnected() {
    return isNetworkConnected(GlobalConfig.getAppContext());
  }

  public static boolean isWifiConnected(Context context) {
    NetworkInfo info = getNetworkInfo(context);
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static boolean isMobileNetworkConnected(Context context) {
    NetworkInfo info = getNetworkInfo(context);
    return info != null && info.isConnected()
        && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  /** The connected network's type, -1 when there is none. */
  public static int getNetworkType() {
    NetworkInfo info = getNetworkInfo(GlobalConfig.getAppContext());
    return info != null && info.isConnected() ? info.getType() : -1;
  }

  /** {type, mobile subtype}; -1 for each that is unknown. */
  public static int[] getNetworkTypeInfo(Context context) {
    NetworkInfo info = getNetworkInfo(context);
    if (info == null || !info.isConnected()) {
      return new int[] {-1, -1};
    }
    return new int[] {info.getType(), info.getSubtype()};
  }

  /** "WIFI", "MOBILE"... or "NONE". */
  public static String getNetworkTypeName(Context context) {
    NetworkInfo info = getNetworkInfo(context);
    return info != null && info.isConnected() ? info.getTypeName() : "NONE";
  }

  /** The SIM operator's name, or "" when there is none. */
  public static String getISP(Context context) {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String name = manager == null ? null : manager.getSimOperatorName();
    return name == null ? "" : name;
  }
}
