/*
 * Reports the app's notification permission as ALLOW or DENY, and UNKNOWN when there is no context
 * or the system check throws a RuntimeException.
 */
package com.brarofen.push2;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** Whether the user lets this app show notifications. */
public class NotifyUtils {

    public enum NotificationState {
        ALLOW, DENY, UNKNOWN
    }

    public static NotificationState getNotificationState(Context context) {
        if (context == null) {
            return NotificationState.UNKNOWN;
        }
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
                    ? NotificationState.ALLOW : NotificationState.DENY;
        } catch (RuntimeException e) {
            return NotificationState.UNKNOWN;
        }
    }
}
