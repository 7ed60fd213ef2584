/*
 * Builds the account SDK's dialogs with AccountBaseAlertDialog.Builder: plain confirm dialogs,
 * confirm/cancel dialogs, a verification dialog with a resend countdown, and an image captcha
 * dialog. The verification dialog and setRepeatedButton share one static CountDownTimer. Each new
 * verification dialog and each resend tap cancels the running timer before a fresh 30-second
 * countdown starts, so only the newest resend button keeps updating. A resend tap calls
 * AccountCore.active on a new thread, off the UI thread. The captcha image is fetched by
 * FetchVCodePicTask when the dialog is built and again on each tap of the image.
 */
package com.brarofen.account.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.R;
import com.brarofen.account.asynctask.FetchVCodePicTask;
import com.brarofen.account.core.AccountCore;
import com.brarofen.account.widget.AccountBaseAlertDialog;

/**
 * 弹框相关的辅助类
 */
public class AccountDialogUtils {

  /**
   * Static so that a later verification dialog or resend tap can cancel the countdown an earlier
   * one started; it holds the anonymous timer that captures the button and context.
   */
  private static CountDownTimer countDownTimer;

  /**
   * Seconds shown in the first resend label, before any tick arrives. It must agree with the 30000
   * ms passed to CountDownTimer in setRepeatedButton, so change both together.
   */
  private static final int DEFAULT_TIME = 30;
  
  /**
   * Tick interval in milliseconds, so the countdown label changes about once a second.
   */
  private static final int DEFAULT_INTERVAL = 1000;
  
  /**
   * 构造简单的对话框, 只有确定按钮
   * 
   * @param context
   * @param confirm
   * @return
   */
  public static AccountBaseAlertDialog createAlertDialog(Context context, String tip, String title, DialogInterface.OnClickListener confirm) {
    AccountBaseAlertDialog.Builder builder = new AccountBaseAlertDialog.Builder(context);
    // The confirm label comes from resources, and setCancelable(false) is passed to the builder.
    builder.setMessage(tip)
        .setTitle(title)
        .setPositiveButton(context.getString(R.string.account_sdk_confirm), confirm)
        .setCancelable(false);
    return builder.create();
  }

  /**
   * 构造简单的对话框, 带取消和确定按钮
   * 
   * @param context
   * @param tip 提示信息
   * @param title 框的标题
   * @param confirmStr 确认按钮上的文字
   * @param confirm 确认按钮事件
   * @param cancel 取消按钮事件
   * @return
   */
  public static AccountBaseAlertDialog createAlertDialog(Context context, String tip, String title, String confirmStr,
      DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
    AccountBaseAlertDialog.Builder builder = new AccountBaseAlertDialog.Builder(context);
    // The cancel label is a resource id while the confirm label is a caller string.
    builder.setMessage(tip)
        .setTitle(title)
        .setNegativeButton(R.string.account_sdk_cancel, cancel)
        .setPositiveButton(confirmStr, confirm)
        .setCancelable(false);
    return builder.create();
  }

  public static AccountBaseAlertDialog createAlertDialog(Context context, String tip, String title,
                                                         String confirmStr,
                                                         DialogInterface.OnClickListener confirm,
                                                         String cencelStr,
                                                         DialogInterface.OnClickListener cancel) {
    // Both button labels are caller strings; otherwise the same as the overload above.
    AccountBaseAlertDialog.Builder builder = new AccountBaseAlertDialog.Builder(context);
    builder.setMessage(tip)
           .setTitle(title)
           .setNegativeButton(cencelStr, cancel)
           .setPositiveButton(confirmStr, confirm)
           .setCancelable(false);
    return builder.create();
  }


  /**
   * 验证弹框, 如果account为空则使用当前登录的账号
   * 
   * @param context
   * @param account
   * @param title
   * @param confirm
   * @param cancel
   * @return
   */
  public static AccountBaseAlertDialog createVerifyDialog(final Context context, final String type, String account,
                                                          String title, final View.OnClickListener confirm,
                                                          View.OnClickListener cancel) {
    final String userName;
    // An empty or null account falls back to the stored logged-in account name.
    if (TextUtils.isEmpty(account)) {
      userName = AccountConfig.getWDJAccount();
    } else {
      userName = account;
    }
    // Stops a countdown left running by an earlier dialog before the new layout is built.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    LinearLayout linearLayoutView = new LinearLayout(context);
    AccountBaseAlertDialog.Builder builder = new AccountBaseAlertDialog.Builder(context);
    builder.setView(linearLayoutView);
    // With a non-null root, inflate attaches the layout and returns that root, so mainLayout is
    // linearLayoutView and the lookups below search the inflated children.
    View mainLayout = LayoutInflater.from(context).inflate(R.layout.account_sdk_verify_dialog, linearLayoutView);
    TextView hintTextView = (TextView) mainLayout.findViewById(R.id.account_verify_hint);
    TextView verifyConfirmTextView = (TextView) mainLayout.findViewById(R.id.account_verify_confirm_hint);
    EditText captchaEditText = (EditText) mainLayout.findViewById(R.id.account_captcha_edit);
    String confirmText = context.getString(R.string.account_sdk_confirm);
    final boolean isEmail;
    if (userName.contains("@")) {
      isEmail = true;
      hintTextView.setVisibility(View.GONE);
      verifyConfirmTextView.setText(context.getString(R.string.account_sdk_email_show, userName));
      captchaEditText.setVisibility(View.GONE);
      confirmText = context.getString(R.string.account_sdk_verify_complete);
    } else {
      isEmail = false;
      verifyConfirmTextView.setText(context.getString(R.string.account_sdk_tel_show, userName));
    }
    LinearLayout buttonArea = (LinearLayout) mainLayout.findViewById(R.id.account_verify_button_area);
    buttonArea.setVisibility(View.VISIBLE);
    Button cancelButton = (Button) mainLayout.findViewById(R.id.account_verify_cancel);
    Button confirmButton = (Button) mainLayout.findViewById(R.id.account_verify_confirm);
    final Button repeatedButton = (Button) mainLayout.findViewById(R.id.account_verify_repeated);
    confirmButton.setText(confirmText);

    cancelButton.setOnClickListener(cancel);
    confirmButton.setOnClickListener(confirm);
    // Restarts the countdown first, which disables the button at once, then sends the activation
    // request on a new thread; the call's result is not used here.
    repeatedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setRepeatedButton(context, isEmail, repeatedButton);
        new Thread() {
          public void run() {
            new AccountCore().active(type, userName, null);
          };
        }.start();
      }
    });
    builder.setView(mainLayout);
    builder.setCancelable(false);
    // An empty or null title falls back to the default activation title.
    if (TextUtils.isEmpty(title)) {
      builder.setTitle(R.string.account_sdk_active_title);
    } else {
      builder.setTitle(title);
    }
    // Starts the countdown while the dialog is still being built, so the resend button stays
    // disabled for the first 30 seconds.
    setRepeatedButton(context, isEmail, repeatedButton);
    return builder.create();
  }

  /**
   * Always cancels the shared timer first. With a null button it stops there, and countDownTimer
   * keeps pointing at the cancelled timer.
   */
  private static void setRepeatedButton(final Context context, final boolean isEmail, final Button button) {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (button != null) {
      if (isEmail) {
        button.setText(context.getString(R.string.account_sdk_verify_email_again, DEFAULT_TIME));
      } else {
        button.setText(context.getString(R.string.account_sdk_verify_captcha_again, DEFAULT_TIME));
      }
      button.setEnabled(false);
      countDownTimer = new CountDownTimer(30000, DEFAULT_INTERVAL) {
        // Integer division floors the remaining time, so 29400 ms shows 29.
        public void onTick(long millisUntilFinished) {
          if (isEmail) {
            button.setText(context.getString(R.string.account_sdk_verify_email_again, (millisUntilFinished / 1000)));
          } else {
            button.setText(context.getString(R.string.account_sdk_verify_captcha_again,
                (millisUntilFinished / 1000)));
          }
        }

        // Restores the completion label and re-enables the button for another resend.
        public void onFinish() {
          if (isEmail) {
            button.setText(context.getString(R.string.account_sdk_verify_emial_complete));
          } else {
            button.setText(context.getString(R.string.account_sdk_verify_captcha_complete));
          }
          button.setEnabled(true);
        }
      };
      countDownTimer.start();
    }
  }

  /**
   * Unlike the other builders, this one does not call setCancelable(false).
   */
  public static AccountBaseAlertDialog createCaptchaDialog(Context context, DialogInterface.OnClickListener confirm,
                                                           DialogInterface.OnClickListener cancel) {
    AccountBaseAlertDialog.Builder builder = new AccountBaseAlertDialog.Builder(context);
    // A null root gives a detached view, which the builder then hosts through setView.
    View mainLayout = LayoutInflater.from(context).inflate(R.layout.account_sdk_captcha_dialog, null);
    final ImageView captchaImageView = (ImageView) mainLayout.findViewById(R.id.account_captcha);
    // Loads a captcha image as soon as the dialog is built; tapping the image starts a fresh
    // fetch.
    new FetchVCodePicTask(captchaImageView).execute();
    captchaImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new FetchVCodePicTask(captchaImageView).execute();
      }
    });
    builder.setView(mainLayout);
    builder.setPositiveButton(R.string.account_sdk_confirm, confirm);
    builder.setNegativeButton(R.string.account_sdk_cancel, cancel);
    builder.setTitle(R.string.account_sdk_captcha_title);
    return builder.create();
  }
}
