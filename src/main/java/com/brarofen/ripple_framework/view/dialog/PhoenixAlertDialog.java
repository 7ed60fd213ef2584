package com.brarofen.ripple_framework.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialogs: platform AlertDialogs built the usual way, which may carry a close icon
 * beside their title.
 */
public class PhoenixAlertDialog {

  private PhoenixAlertDialog() {
  }

  public static class Builder extends AlertDialog.Builder {

    private final Context context;
    private CharSequence title;
    private boolean hasCloseIcon;
    private AlertDialog dialog;

    public Builder(Context context) {
      super(context);
      this.context = context;
    }

    @Override
    public Builder setTitle(int titleId) {
      title = context.getText(titleId);
      super.setTitle(titleId);
      return this;
    }

    @Override
    public Builder setMessage(int messageId) {
      super.setMessage(messageId);
      return this;
    }

    @Override
    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      super.setPositiveButton(textId, listener);
      return this;
    }

    @Override
    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      super.setNegativeButton(textId, listener);
      return this;
    }

    /** A close icon after the title; a tap on it dismisses the dialog. */
    public Builder setHasCloseIcon(boolean hasCloseIcon) {
      this.hasCloseIcon = hasCloseIcon;
      return this;
    }

    @Override
    public AlertDialog create() {
      if (hasCloseIcon) {
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleBar.setPadding(padding, padding, padding, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });
        titleBar.addView(closeView);
        setCustomTitle(titleBar);
      }
      dialog = super.create();
      return dialog;
    }
  }
}
