package internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What the app-store screens do with the intents that start them.
 */
public class ActivityIntentHelper {

  /**
   * Readies an intent before its extras are read: the app's own Serializable extras (page
   * params, comments) are read with the app's class loader.
   */
  public static void initialize(Activity activity, Intent intent) {
    if (intent != null) {
      intent.setExtrasClassLoader(activity.getClassLoader());
    }
  }

  /**
   * Starts a screen from any context; one that is no activity starts it in a new task.
   */
  public static void launch(Context context, Intent intent) {
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Whether the activity may still take fragment transactions: not finishing, nor destroyed.
   */
  public static boolean isAlive(Activity activity) {
    if (activity == null || activity.isFinishing()) {
      return false;
    }
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
  }
}
