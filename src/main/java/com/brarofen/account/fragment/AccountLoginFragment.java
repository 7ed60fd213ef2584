/*
 * Runs the login form: onCreateView wires the login, register, forgot-password and social buttons.
 * login() validates the typed username and password, notifies any click listener, shows a progress
 * dialog and starts loginAsync. The answer comes back to onAccountSuccess, onAccountFailure or
 * onAccountCancel, which finish the flow as LOGIN, show an alert or show a no-network toast.
 * contentView, bundle, accountParams and wdjAccountManager are inherited state that these steps
 * share.
 */
package com.brarofen.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brarofen.account.AccountErrorType;
import com.brarofen.account.R;
import com.brarofen.account.constants.AccountParamConstants.FinishType;
import com.brarofen.account.constants.AccountParamConstants.FragmentType;
import com.brarofen.account.constants.Muce3LogConstants;
import com.brarofen.account.constants.V4ApiConstants;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.util.AccountDialogUtils;
import com.brarofen.account.util.AccountUtils;

/**
 * The login form: username (email or telephone) and password, links to register and to the
 * password recovery page, and the social sign-in buttons the params ask for.
 */
public class AccountLoginFragment extends AccountBaseFragment {

  private EditText usernameView;
  private EditText passwordView;

  public static AccountLoginFragment newInstance(Bundle arguments) {
    AccountLoginFragment fragment = new AccountLoginFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // contentView must be assigned first, before onInflated and before the findViewById calls
    // below and in bindSocial that read it.
    contentView = inflater.inflate(R.layout.account_sdk_aa_account_login, container, false);
    onInflated();
    setActionBarTitle(getString(R.string.account_sdk_login_title));
    usernameView = (EditText) contentView.findViewById(R.id.account_username);
    passwordView = (EditText) contentView.findViewById(R.id.account_password);
    contentView.findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        login();
      }
    });
    contentView.findViewById(R.id.account_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onRegisterButtonClickedListener != null) {
          onRegisterButtonClickedListener.onRegisterButtonClicked();
        }
        // The register page gets the same bundle, so it sees the same params; the listener hears
        // of the click before the swap.
        showFragment(AccountRegisterFragment.newInstance(bundle), "register", FragmentType.REGISTER);
      }
    });
    contentView.findViewById(R.id.account_forget_password).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Password recovery is a web page, opened in a WebViewFragment at FORGET_PASSWORD.
            showFragment(WebViewFragment.newInstance(bundle, V4ApiConstants.FORGET_PASSWORD),
                "forgetPasswordWebView", FragmentType.FORGET_PASSWORD);
          }
        });
    bindSocial(R.id.account_login_sina, accountParams.isShowSina(), Platform.SINA);
    bindSocial(R.id.account_login_qq, accountParams.isShowQQ(), Platform.QQ);
    bindSocial(R.id.account_login_wechat, accountParams.isShowWechat(), Platform.WECHAT);
    return contentView;
  }

  /**
   * Every social button gets a listener, but a hidden one is GONE, so it takes no space and no
   * taps.
   */
  private void bindSocial(int id, boolean show, final Platform platform) {
    View button = contentView.findViewById(id);
    button.setVisibility(show ? View.VISIBLE : View.GONE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // socialPlatform is set before socialLogin starts, so it already names the chosen platform
        // when the shared socialLoginListener is called back.
        socialPlatform = platform;
        wdjAccountManager.socialLogin(platform, getActivity(), socialLoginListener, getSource());
      }
    });
  }

  private void login() {
    String username = usernameView.getText().toString().trim();
    // The username is trimmed but the password is kept exactly as typed, spaces included.
    String password = passwordView.getText().toString();
    AccountErrorType check = AccountUtils.checkAccountUsernameAndPassword(username, password);
    // A failed check shows its message and returns before any listener, dialog or network call.
    if (check != AccountErrorType.OK) {
      Toast.makeText(getActivity(), check.getMessageId(), Toast.LENGTH_SHORT).show();
      return;
    }
    if (onLoginButtonClickedListener != null) {
      onLoginButtonClickedListener.onLoginButtonClicked();
    }
    showProgressDialog(getString(R.string.account_sdk_netop_submitting_login));
    wdjAccountManager.loginAsync(username, password, null, getSource(), "login",
        new AccountProcessListener());
  }

  @Override
  protected String getPageUri() {
    return Muce3LogConstants.SIGNIN_URI;
  }

  @Override
  protected void onAccountSuccess(AccountBean accountBean, String token) {
    // The manager is told of the LOGIN result before onFinish closes the flow with the same type.
    wdjAccountManager.notifyLoginResult(FinishType.LOGIN);
    onFinish(FinishType.LOGIN);
  }

  @Override
  protected void onAccountFailure(WandouResponse wandouResponse) {
    showErrorMsg(wandouResponse);
  }

  @Override
  protected void onAccountCancel() {
    // isAdded guards against a result arriving after the fragment has left its activity, when
    // getActivity would return null.
    if (isAdded()) {
      Toast.makeText(getActivity(), R.string.account_sdk_no_network, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  void showErrorMsg(WandouResponse response) {
    // The server's message becomes the dialog body and the login failure string its title.
    if (isAdded()) {
      AccountDialogUtils.createAlertDialog(getActivity(), response.getMsg(),
          getString(R.string.account_sdk_login_failure), null).show();
    }
  }
}
