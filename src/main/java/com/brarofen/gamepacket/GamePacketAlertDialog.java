/*
 * Builds a themed dialog with an optional title, message, two buttons and a custom view slot. The
 * private constructor inflates the layout, sizes the window and looks up the child views. Builder
 * collects texts, listeners and a view, and create() calls that constructor and then fills or
 * hides each part. The width comes from the shorter screen side, which requires an Activity behind
 * the context.
 */
package com.brarofen.gamepacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GamePacketAlertDialog extends Dialog implements DialogInterface {

  /**
   * Child views are looked up once in initViews, and Builder writes to them directly, so they must
   * exist before configureDialog runs.
   */
  private FrameLayout customViewContainer;
  private TextView titleView;
  private TextView messageView;
  private Button positiveButton;
  private Button negativeButton;
  /**
   * Holds the Activity that the constructor found, when one can be reached, and is used only to
   * measure the screen.
   */
  private Context context;

  /**
   * The setters only store values; no dialog is touched until create().
   */
  public static class Builder {
    private String titleText;
    private String messageText;
    private String positiveButtonText;
    private String negativeButtonText;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;
    private Context context;
    private View customView;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(String title) {
      titleText = title;
      return this;
    }

    public Builder setMessage(String message) {
      messageText = message;
      return this;
    }

    public Builder setPositiveButton(String positiveButtonText,
        OnClickListener positiveButtonListener) {
      this.positiveButtonText = positiveButtonText;
      this.positiveButtonListener = positiveButtonListener;
      return this;
    }

    public Builder setNegativeButton(String negativeButtonText,
        OnClickListener negativeButtonListener) {
      this.negativeButtonText = negativeButtonText;
      this.negativeButtonListener = negativeButtonListener;
      return this;
    }

    public Builder setView(View view) {
      customView = view;
      return this;
    }

    /**
     * The constructor has already inflated the layout and found the views, so configureDialog can
     * write to them straight away.
     */
    public GamePacketAlertDialog create() {
      final GamePacketAlertDialog dialog = new GamePacketAlertDialog(context);
      configureDialog(dialog);
      return dialog;
    }

    private void configureDialog(final GamePacketAlertDialog dialog) {
      // A null or empty title hides the view with GONE, so the layout collapses instead of leaving
      // a blank row. The message below follows the same rule.
      if (!TextUtils.isEmpty(titleText)) {
        dialog.titleView.setText(titleText);
      } else {
        dialog.titleView.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(messageText)) {
        dialog.messageView.setText(messageText);
      } else {
        dialog.messageView.setVisibility(View.GONE);
      }
      // With no text, the button keeps whatever the layout gives it and gets no click handler. The
      // handler does not dismiss the dialog, so the listener must do that. The which argument the
      // listener receives is the button's view id, not a DialogInterface button constant.
      if (!TextUtils.isEmpty(positiveButtonText)) {
        dialog.positiveButton.setText(positiveButtonText);
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (positiveButtonListener != null) {
              positiveButtonListener.onClick(dialog, v.getId());
            }
          }
        });
      }

      if (!TextUtils.isEmpty(negativeButtonText)) {
        dialog.negativeButton.setText(negativeButtonText);
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (negativeButtonListener != null) {
              negativeButtonListener.onClick(dialog, v.getId());
            }
          }
        });
      }

      // Views already in the container are removed first, so the supplied view is its only child.
      if (customView != null) {
        dialog.customViewContainer.removeAllViews();
        dialog.customViewContainer.addView(customView);
      }
    }

  }

  /**
   * An Activity, or a ContextThemeWrapper whose base is an Activity, is kept as context; otherwise
   * the given context is kept as is. getScreenSize casts to Activity, so callers need to pass one
   * of the first two forms.
   */
  private GamePacketAlertDialog(Context context) {
    super(context, R.style.GamePacketDialog);
    if (context instanceof Activity) {
      this.context = context;
    } else if (context instanceof ContextThemeWrapper) {
      ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) context;
      if (contextThemeWrapper.getBaseContext() instanceof Activity) {
        this.context = ((ContextThemeWrapper) context).getBaseContext();
      } else {
        this.context = context;
      }
    } else {
      this.context = context;
    }
    // The layout has to be set before initViews, since findViewById searches the content view.
    setContentView(R.layout.game_packet_dialog);
    initDialog();
    initViews();
  }

  private void initDialog() {
    WindowManager.LayoutParams paramsWindow = new WindowManager.LayoutParams();
    paramsWindow.copyFrom(getWindow().getAttributes());
    paramsWindow.width = getPercentWidth(context, 90);
    getWindow().setAttributes(paramsWindow);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.dialog_title);
    messageView = (TextView) findViewById(R.id.dialog_message);
    negativeButton = (Button) findViewById(R.id.dialog_negativeButton);
    positiveButton = (Button) findViewById(R.id.dialog_positiveButton);
    customViewContainer = (FrameLayout) findViewById(R.id.dialog_custom);
  }

  protected static Display getScreenSize(Context context) {
    Activity activity = (Activity) context;
    return activity.getWindow().getWindowManager().getDefaultDisplay();
  }

  /**
   * Takes the given percentage of the shorter screen side, multiplying before dividing to keep
   * integer precision. A 1920 by 1080 display at 90 percent gives 1080 * 90 / 100 = 972 pixels in
   * either orientation.
   */
  protected static int getPercentWidth(Context context, int percent) {
    return getScreenSize(context).getWidth() > getScreenSize(context).getHeight() ? getScreenSize(
        context).getHeight()
        * percent / 100 : getScreenSize(context).getWidth() * percent / 100;
  }

}
