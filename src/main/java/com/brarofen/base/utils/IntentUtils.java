package com.brarofen.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

  /** Whether some activity on the device takes the intent. */
  public static boolean canHandleIntent(Context context, Intent intent) {
    return canHandleIntent(context, intent, null);
  }

  /** Whether an activity takes the intent; of the given package only, when one is given. */
  public static boolean canHandleIntent(Context context, Intent intent, String packageName) {
    if (context == null || intent == null) {
      return false;
    }
    List<ResolveInfo> activities = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (activities == null) {
      return false;
    }
    for (ResolveInfo info : activities) {
      if (packageName == null || info.activityInfo != null
          && packageName.equals(info.activityInfo.packageName)) {
        return true;
      }
    }
    return false;
  }
}
