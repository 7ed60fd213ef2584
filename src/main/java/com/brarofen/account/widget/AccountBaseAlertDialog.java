/*
 * Account screens' alert dialog. Its Builder collects a title, message, custom view, cancelability
 * and up to two buttons. create() applies to a new dialog only the parts that were set. The
 * overloads that take a resource id look up the text at once through the builder's context and
 * then defer to the CharSequence forms.
 */
package com.brarofen.account.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The account screens' alert dialog: title, message or view, and up to two buttons, built by its
 * Builder.
 */
public class AccountBaseAlertDialog extends AlertDialog {

  protected AccountBaseAlertDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    /**
     * Dialogs start cancelable. setCancelable(false) is needed to block dismissal by back.
     */
    private boolean cancelable = true;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(CharSequence title) {
      this.title = title;
      return this;
    }

    /**
     * The text is resolved now, so the stored title is a fixed CharSequence.
     */
    public Builder setTitle(int titleId) {
      return setTitle(context.getText(titleId));
    }

    public Builder setMessage(CharSequence message) {
      this.message = message;
      return this;
    }

    public Builder setView(View view) {
      this.view = view;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.positiveText = text;
      this.positiveListener = listener;
      return this;
    }

    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      return setPositiveButton(context.getText(textId), listener);
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.negativeText = text;
      this.negativeListener = listener;
      return this;
    }

    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      return setNegativeButton(context.getText(textId), listener);
    }

    /**
     * Each call makes a new dialog from the builder's current values, so one builder can make
     * several. The title is always set, even when null. The message, the view and each button are
     * applied only when given, so a button with no text is left out, while one with text but a
     * null listener still shows.
     */
    public AccountBaseAlertDialog create() {
      AccountBaseAlertDialog dialog = new AccountBaseAlertDialog(context);
      dialog.setTitle(title);
      if (message != null) {
        dialog.setMessage(message);
      }
      if (view != null) {
        dialog.setView(view);
      }
      if (positiveText != null) {
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
      }
      if (negativeText != null) {
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
      }
      dialog.setCancelable(cancelable);
      return dialog;
    }
  }
}
