/*
 * Dialog screen built entirely from intent extras: show() puts the title, message and button texts
 * into the intent and starts the activity, and onCreate reads them back. Click listeners are not
 * put in the intent; they are passed through static fields that show() sets and onDestroy clears.
 * Each part appears only when its text is non-empty.
 */
package com.brarofen.walkman.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.walkman.p4.view.PhoenixDialogActivity;

public class WalkmanDialogActivity extends PhoenixDialogActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // A missing or empty title leaves whatever title the base dialog shows; the same rule holds
    // for the message and each button below.
    if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
      setTitleText(intent.getStringExtra("title"));
    }
    if (!TextUtils.isEmpty(intent.getStringExtra("msg"))) {
      setMessageText(intent.getStringExtra("msg"));
    }
    if (!TextUtils.isEmpty(intent.getStringExtra("negative_text"))) {
      // The button is added only when its text is non-empty; the listener read here may be null.
      setNegativeButton(intent.getStringExtra("negative_text"), negativeListener2);
    }
    if (!TextUtils.isEmpty(intent.getStringExtra("neutral_text"))) {
      setNeutralButton(intent.getStringExtra("neutral_text"), neutralListener2);
    }
    if (!TextUtils.isEmpty(intent.getStringExtra("positive_text"))) {
      setPositiveButton(intent.getStringExtra("positive_text"), positiveListener2);
    }
  }

  public static void show(Context context, String title, String msg, String negative,
      View.OnClickListener negativeListener, String neutral, View.OnClickListener neutralListener,
      String positive, View.OnClickListener positiveListener) {
    Intent intent = new Intent(context, WalkmanDialogActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("msg", msg);
    intent.putExtra("negative_text", negative);
    intent.putExtra("neutral_text", neutral);
    intent.putExtra("positive_text", positive);
    // NEW_TASK lets show() be called with a context that is not an activity, such as a service or
    // the application.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The listeners are stored before the start so that onCreate finds them; if startActivity
    // fails they stay set until a later dialog is destroyed.
    negativeListener2 = negativeListener;
    neutralListener2 = neutralListener;
    positiveListener2 = positiveListener;
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clearing the static listeners releases whatever they capture; a dialog recreated for a
   * configuration change keeps them. It also clears listeners set by a later show() if that call
   * comes before this dialog is destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (!isChangingConfigurations()) {
      negativeListener2 = null;
      neutralListener2 = null;
      positiveListener2 = null;
    }
  }
  /**
   * Shared by every instance of this dialog: the most recent show() call decides which listeners
   * the next onCreate attaches.
   */
  private static View.OnClickListener negativeListener2;
  private static View.OnClickListener neutralListener2;
  private static View.OnClickListener positiveListener2;
}
