package com.brarofen.udid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.brarofen.base.utils.MD5Utils;
import com.brarofen.shared_storage.SharedSettings;

import java.io.IOException;
import java.util.UUID;

/**
 * The device's id: 32 hex digits made once from the Android id (a random id where the device has
 * none) and kept in {@link SharedSettings}, so it stays the same across starts and reinstalls.
 */
public class UDIDUtil {
  private static final String KEY_UDID = "udid";
  private static String udid;

  public static synchronized String getUDID(Context context) {
    if (udid == null) {
      String stored = SharedSettings.getInstance().getSetting(KEY_UDID, "");
      if (TextUtils.isEmpty(stored)) {
        stored = generate(context);
        SharedSettings.getInstance().setSetting(KEY_UDID, stored);
      }
      udid = stored;
    }
    return udid;
  }

  private static String generate(Context context) {
    String androidId =
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    String seed = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
    try {
      return MD5Utils.md5Digest(seed);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
