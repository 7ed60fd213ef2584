/*
 * A builder over the platform AlertDialog.Builder that keeps the title, so create() can rebuild it
 * as a custom title bar with a close icon. The overridden setters return this subclass, so chained
 * calls can still reach setHasCloseIcon.
 */
package com.brarofen.ripple_framework.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app's alert dialogs: platform AlertDialogs built the usual way, with a close icon at the
 * end of the title when asked for (a tap cancels the dialog).
 */
public class PhoenixAlertDialog {

  /**
   * No instances; only the nested Builder is used.
   */
  private PhoenixAlertDialog() {
  }

  public static class Builder extends AlertDialog.Builder {

    private CharSequence title;
    private boolean hasCloseIcon;

    public Builder(Context context) {
      super(context);
    }

    @Override
    public Builder setTitle(int titleId) {
      // Resolves the resource to text first, so the title also lands in the field the custom title
      // bar reads.
      return setTitle(getContext().getText(titleId));
    }

    @Override
    public Builder setTitle(CharSequence title) {
      // Kept besides being passed on, because create() fills its own title view from it when the
      // close icon is on.
      this.title = title;
      super.setTitle(title);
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

    /**
     * Read only in create(), so it must be set before then.
     */
    public Builder setHasCloseIcon(boolean hasCloseIcon) {
      this.hasCloseIcon = hasCloseIcon;
      return this;
    }

    @Override
    public AlertDialog create() {
      ImageView close = null;
      if (hasCloseIcon) {
        Context context = getContext();
        // 16 dp in pixels, e.g. 48 at density 3.0; the title bar gets no bottom padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout titleBar = new FrameLayout(context);
        titleBar.setPadding(padding, padding, padding, 0);
        TextView titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Large);
        titleView.setText(title);
        titleBar.addView(titleView);
        close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(context.getText(android.R.string.cancel));
        titleBar.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setCustomTitle(titleBar);
      }
      // The custom title must be set before this call, yet the dialog exists only after it, so the
      // icon is built first and its listener attached here. cancel() also runs the dialog's cancel
      // listener, which dismiss() would not.
      final AlertDialog dialog = super.create();
      if (close != null) {
        close.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.cancel();
          }
        });
      }
      return dialog;
    }
  }
}
