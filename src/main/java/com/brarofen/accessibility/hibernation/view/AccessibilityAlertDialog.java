package com.brarofen.accessibility.hibernation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarofen.ripple_framework.accessibility.R;

/**
 * A dialog of a title, a message and one button, in the accessibility screens' style.
 */
public class AccessibilityAlertDialog extends Dialog {

  private AccessibilityAlertDialog(Context context) {
    super(context, R.style.AccessibilityDialog);
    setContentView(R.layout.accessibility_dialog);
  }

  public static class Builder {
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
      this.positiveText = text;
      this.positiveListener = listener;
      return this;
    }

    public AccessibilityAlertDialog create() {
      final AccessibilityAlertDialog dialog = new AccessibilityAlertDialog(context);
      ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
      ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
      Button button = (Button) dialog.findViewById(R.id.dialog_positiveButton);
      button.setText(positiveText);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (positiveListener != null) {
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
          } else {
            dialog.dismiss();
          }
        }
      });
      return dialog;
    }
  }
}
