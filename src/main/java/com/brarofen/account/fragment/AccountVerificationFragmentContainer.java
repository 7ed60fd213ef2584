/*
 * Runs the account verification screen. Once the activity is created, a background check asks the
 * server whether the token needs verifying. A pass ends the screen as verified; a
 * NEED_VERIFY_ACCOUNT failure keeps the first way the server offers. Both buttons do nothing until
 * that way is kept. The send button asks for a code by that way, and the confirm button posts the
 * code typed in. Every end (verified, confirmed, canceled, denied) reports to the static callback,
 * if one is set, and then goes through finishVerification.
 */
package com.brarofen.account.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.R;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountVerification;
import com.brarofen.account.dto.AccountVerificationGroup;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.account.runnable.CheckVerificationRunnable;
import com.brarofen.account.runnable.ConfirmVerificationRunnable;
import com.brarofen.account.runnable.SendVerificationRunnable;

/**
 * The account verification screen's container; AccountHelper.verifyAccount leaves here the
 * callback that the verification reports to. It checks the signed-in account (the token in
 * EXTRA_TOKEN, else the stored wdj_auth) through the manager named by the host intent's
 * account.intent.extra.ACCOUNT_MANAGER_KEY (else the account screen's manager), sends the code
 * to the first way the server offers, and confirms the code typed in.
 */
public class AccountVerificationFragmentContainer extends Fragment
    implements AccountBaseFragment.IAccountVerificationListener {

  /**
   * Intent extra holding the token to verify. When it is missing or empty, onActivityCreated uses
   * the stored auth from AccountConfig instead.
   */
  public static final String EXTRA_TOKEN = "account.intent.extra.VERIFICATION_TOKEN";

  /**
   * Static, so it can be set before the fragment exists. When it is null, the report is skipped
   * but the screen still finishes.
   */
  public static AccountHelper.VerifyCallback callback;

  private WDJAccountManager wdjAccountManager;
  private String token;
  /**
   * The way the code goes out (its type and target). It is taken as the first verification of the
   * first group the server returns, and stays null unless the check fails with
   * NEED_VERIFY_ACCOUNT.
   */
  private AccountVerification verification;
  private TextView hintTextView;
  private TextView confirmHintTextView;
  private EditText captchaEditText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.account_sdk_verify_dialog, container, false);
    hintTextView = (TextView) view.findViewById(R.id.account_verify_hint);
    confirmHintTextView = (TextView) view.findViewById(R.id.account_verify_confirm_hint);
    captchaEditText = (EditText) view.findViewById(R.id.account_captcha_edit);
    view.findViewById(R.id.account_verify_button_area).setVisibility(View.VISIBLE);
    // The account_verify_repeated button serves as the send button here, with its label replaced.
    Button sendButton = (Button) view.findViewById(R.id.account_verify_repeated);
    sendButton.setText(R.string.account_sdk_verify_captcha_complete);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap before the check has kept a way is ignored.
        if (verification != null) {
          // The send request runs on its own thread. On success the hint shows where the code
          // went.
          new Thread(new SendVerificationRunnable("send", token, verification.getType(),
              new Listener() {
                @Override
                public void onSuccess(AccountBean accountBean, String type) {
                  // Type "email" picks the email text and any other type picks the phone text;
                  // either is filled with the target.
                  confirmHintTextView.setText(getString("email".equals(verification.getType())
                      ? R.string.account_sdk_email_show : R.string.account_sdk_tel_show,
                      verification.getTarget()));
                }
              }, wdjAccountManager)).start();
        }
      }
    });
    Button confirmButton = (Button) view.findViewById(R.id.account_verify_confirm);
    confirmButton.setText(R.string.account_sdk_confirm);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (verification != null) {
          // The typed code is read on the tap, before the thread starts, so the code posted is the
          // field's text at that moment.
          new Thread(new ConfirmVerificationRunnable("confirm", token, verification.getType(),
              captchaEditText.getText().toString(), new Listener() {
                @Override
                public void onSuccess(AccountBean accountBean, String type) {
                  // A confirmed code ends the screen with the kept verification.
                  confirmedVerification(token, verification);
                }
              }, wdjAccountManager)).start();
        }
      }
    });
    // Cancel ends the screen at once, with no server call.
    view.findViewById(R.id.account_verify_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        canceledVerification();
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity activity = getActivity();
    // The manager key comes from the host activity's intent. When loading it gives null, the
    // account screen's manager is used.
    wdjAccountManager = AccountBaseFragment.loadAccountManager(
        activity.getIntent().getStringExtra("account.intent.extra.ACCOUNT_MANAGER_KEY"));
    if (wdjAccountManager == null) {
      wdjAccountManager = AccountHelper.getAccountActivityAccountManager();
    }
    // TextUtils.isEmpty covers both a missing extra (null) and an empty one.
    token = activity.getIntent().getStringExtra(EXTRA_TOKEN);
    if (TextUtils.isEmpty(token)) {
      token = AccountConfig.getWDJAuth();
    }
    // The check is sent with no type. Success means no verification is needed, so the screen ends
    // as verified with a null verification.
    new Thread(new CheckVerificationRunnable("check", token, null, new Listener() {
      @Override
      public void onSuccess(AccountBean accountBean, String type) {
        checkVerification(token, null);
      }

      @Override
      public void onFailure(WandouResponse response) {
        // A way is picked only for NEED_VERIFY_ACCOUNT with at least one non-empty group. For
        // example, groups [[email, tel]] keep the email way and show its target.
        AccountVerificationGroup[] groups = response.getVerificationGroups();
        if (response.getError() == AccountError.NEED_VERIFY_ACCOUNT.getError()
            && groups != null && groups.length > 0 && groups[0].size() > 0) {
          verification = groups[0].getVerifications()[0];
          confirmHintTextView.setText(verification.getTarget());
        } else {
          // Any other failure gets Listener's handling: a denial ends the screen, and any other
          // error shows its message.
          super.onFailure(response);
        }
      }
    }, wdjAccountManager)).start();
  }

  /**
   * Reports "verified" with the given verification, which is null when it comes from the check,
   * then ends the screen.
   */
  @Override
  public void checkVerification(String token, AccountVerification accountVerification) {
    if (callback != null) {
      callback.onSuccess("verified", accountVerification);
    }
    finishVerification();
  }

  /**
   * Reports "confirmed" with the verification whose code was accepted, then ends the screen.
   */
  @Override
  public void confirmedVerification(String token, AccountVerification accountVerification) {
    if (callback != null) {
      callback.onSuccess("confirmed", accountVerification);
    }
    finishVerification();
  }

  /**
   * Reports the cancel, then ends the screen. Both the cancel button and a canceled request land
   * here.
   */
  @Override
  public void canceledVerification() {
    if (callback != null) {
      callback.onCancel();
    }
    finishVerification();
  }

  /**
   * Reports the denial, then ends the screen.
   */
  @Override
  public void permissionDenied() {
    if (callback != null) {
      callback.onPermissionDenied();
    }
    finishVerification();
  }

  /**
   * An activity that implements the container listener decides how to close. Any other activity is
   * finished. With no activity attached, nothing happens.
   */
  private void finishVerification() {
    FragmentActivity activity = getActivity();
    if (activity instanceof AccountBaseFragment.IAccountVerificationContainerListener) {
      ((AccountBaseFragment.IAccountVerificationContainerListener) activity)
          .onVerificationFinish();
    } else if (activity != null) {
      activity.finish();
    }
  }

  /**
   * A refusal for want of a signed-in account ends the screen as denied; any other shows the
   * server's message and keeps the screen open.
   */
  private abstract class Listener implements IAccountProcessListener {
    /**
     * Left empty: each request here overrides the two-argument onSuccess instead.
     */
    @Override
    public void onSuccess(AccountBean accountBean) {}

    @Override
    public void onFailure(WandouResponse response) {
      if (response.getError() == AccountError.PERMISSION_DENIED.getError()) {
        permissionDenied();
      } else {
        hintTextView.setText(response.getMsg());
      }
    }

    /**
     * A canceled request ends the whole screen as canceled.
     */
    @Override
    public void onCancel() {
      canceledVerification();
    }
  }
}
