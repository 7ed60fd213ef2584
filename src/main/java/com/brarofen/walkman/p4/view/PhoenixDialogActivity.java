/*
 * Activity shown as an alert dialog with a title, a message and up to three buttons. onCreate
 * themes it, inflates the layout, looks up the views and routes every button click to this
 * activity. The setters fill in text, make a button visible and store its listener. They
 * dereference views found in onCreate, so they only work after onCreate has run. onClick hands the
 * click to the stored listener and then finishes the activity.
 */
package com.brarofen.walkman.p4.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;

public class PhoenixDialogActivity extends Activity implements View.OnClickListener {
  private TextView titleView;
  private TextView messageView;
  private Button   neutralButton;
  private Button   positiveButton;
  private Button   negativeButton;

  private View.OnClickListener  negativeListener;
  private View.OnClickListener neutralListener;
  private View.OnClickListener positiveListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // setTheme comes before super.onCreate and setContentView so that the dialog theme is in place
    // when the window and views are created.
    this.setTheme(R.style.PhoenixAlertDialog);
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.p4_player_dialog_activity);
    titleView = (TextView) this.findViewById(R.id.phoenix_alert_dialog_alertTitle);
    messageView = (TextView) this.findViewById(R.id.phoenix_alert_dialog_message);
    negativeButton = (Button) this.findViewById(R.id.phoenix_alert_dialog_negativeButton);
    negativeButton.setOnClickListener(this);
    neutralButton = (Button) this.findViewById(R.id.phoenix_alert_dialog_neutralButton);
    neutralButton.setOnClickListener(this);
    positiveButton = (Button) this.findViewById(R.id.phoenix_alert_dialog_positiveButton);
    positiveButton.setOnClickListener(this);
  }

  public void setTitleText(String titleText) {
    titleView.setText(titleText);
  }

  public void setMessageText(String messageText) {
    messageView.setText(messageText);
  }

  /**
   * Shows the button and keeps the listener for onClick to call. Calling it again replaces both
   * the text and the listener.
   */
  public void setNegativeButton(String buttonText, View.OnClickListener listener) {
    negativeButton.setVisibility(View.VISIBLE);
    negativeButton.setText(buttonText);
    negativeListener = listener;
  }

  public void setNeutralButton(String buttonText, View.OnClickListener listener) {
    neutralButton.setVisibility(View.VISIBLE);
    neutralButton.setText(buttonText);
    neutralListener = listener;
  }

  public void setPositiveButton(String buttonText, View.OnClickListener listener) {
    positiveButton.setVisibility(View.VISIBLE);
    positiveButton.setText(buttonText);
    positiveListener = listener;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // Dispatch is by view id, so the same handler serves all three buttons.
    if (viewId == R.id.phoenix_alert_dialog_negativeButton) {
      // A button with no listener still closes the dialog through the finish below.
      if (negativeListener != null) {
        negativeListener.onClick(v);
      }
    } else if (viewId == R.id.phoenix_alert_dialog_neutralButton) {
      if (neutralListener != null) {
        neutralListener.onClick(v);
      }
    } else if (viewId == R.id.phoenix_alert_dialog_positiveButton) {
      if (positiveListener != null) {
        positiveListener.onClick(v);
      }
    }
    // Runs on every click, including an unmatched id or a null listener, so each button press
    // dismisses the activity.
    this.finish();
  }
}
