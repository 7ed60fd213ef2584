/*
 * Converts legacy v1 push intent data parsed from server JSON into Android intents, and into v2
 * intent records that hold the target plus the intent serialized as a URI string. Both conversion
 * helpers delegate all field mapping to parseIntent.
 */
package com.brarofen.push.protocol;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * an util to convert old v1 {@link PushEntityV1.Intent} to {@link PushEntityV1.IntentV2} for compatible with old v1 data.
 *
 */
public class PushIntentUtil {

  private PushIntentUtil() {}

  /**
   * Always returns a new IntentV2. A null input gives an empty one; otherwise the target is copied
   * and the parsed intent is stored as its toUri(0) string.
   */
  public static PushEntityV1.IntentV2 convertPushIntent(PushEntityV1.Intent oldIntent) {
    PushEntityV1.IntentV2 newIntent = null;
    if (oldIntent == null) {
      newIntent = new PushEntityV1.IntentV2();
    } else {
      newIntent = new PushEntityV1.IntentV2();
      newIntent.setTarget(oldIntent.getTarget());
      Intent intent = PushIntentUtil.parseIntent(oldIntent);
      if (intent != null) {
        newIntent.setIntentUri(intent.toUri(0));
      }
    }
    return newIntent;
  }

  /**
   * Gives the same URI string that convertPushIntent stores, or an empty string when no intent is
   * produced.
   */
  public static String getIntentUri(PushEntityV1.Intent oldIntent) {
    android.content.Intent intent = PushIntentUtil.parseIntent(oldIntent);
    return intent != null ? intent.toUri(0) : "";
  }

  /**
   * Parse {@link PushEntityV1.Intent} parsed from service json data. convert the json
   * {@link PushEntityV1.Intent} to a intent which can be used to start another activity.
   *
   * @param oldIntent the v1 intent data, may be null
   * @return intent
   */
  public static android.content.Intent parseIntent(PushEntityV1.Intent oldIntent) {
    android.content.Intent intent = null;
    if (oldIntent == null) {
      intent = new android.content.Intent();
    } else {
      intent = new android.content.Intent();
      try {
        if (!TextUtils.isEmpty(oldIntent.getComponent())) {
          intent.setComponent(ComponentName.unflattenFromString(oldIntent.getComponent()));
        }
        intent.setAction(oldIntent.getAction());
        if (!TextUtils.isEmpty(oldIntent.getCategory())) {
          intent.addCategory(oldIntent.getCategory());
        }

        Uri data = null;
        String type = null;
        if (!TextUtils.isEmpty(oldIntent.getData())) {
          data = Uri.parse(oldIntent.getData());
        }
        if (!TextUtils.isEmpty(oldIntent.getType())) {
          type = oldIntent.getType();
        }
        // Data and type are set in one call because setData clears a previously set type and
        // setType clears the data, so separate calls would keep only the last one.
        if (data != null && type != null) {
          intent.setDataAndType(data, type);
        } else {
          if (data != null) {
            intent.setData(data);
          } else if (type != null) {
            intent.setType(type);
          }
        }

        if (oldIntent.getExtras() != null) {
          for (PushEntityV1.Intent.Extra extra : oldIntent.getExtras()) {
            // A missing type falls back to string and the type is lower-cased, so an extra typed
            // "Int" with value "5" becomes the Integer 5. Unrecognized types are skipped.
            String extraType = extra.getType() == null ? "string" : extra.getType().toLowerCase();
            if ("string".equals(extraType)) {
              intent.putExtra(extra.getKey(), extra.getValue());
            } else if ("int".equals(extraType)) {
              intent.putExtra(extra.getKey(), Integer.valueOf(extra.getValue()));
            } else if ("double".equals(extraType)) {
              intent.putExtra(extra.getKey(), Double.valueOf(extra.getValue()));
            } else if ("boolean".equals(extraType)) {
              // Any value other than "true", ignoring case, becomes false.
              intent.putExtra(extra.getKey(), Boolean.valueOf(extra.getValue()));
            } else if ("long".equals(extraType)) {
              intent.putExtra(extra.getKey(), Long.parseLong(extra.getValue()));
            }
          }
        }
      } catch (Exception e) {
        // A parse failure, such as an int extra whose value is not a number, stops the remaining
        // fields, but the partly filled intent is still returned.
        e.printStackTrace();
      }
    }
    return intent;
  }
}
