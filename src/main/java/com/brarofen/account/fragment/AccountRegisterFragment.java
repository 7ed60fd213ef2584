/*
 * Runs the register form: register() trims and validates the new username and password, notifies
 * any register click listener, shows a progress dialog and starts registerAsync with an
 * AccountProcessListener. Success finishes the flow as an email or telephone registration. Failure
 * shows an alert titled with the register failure string, and cancel shows a no-network toast. The
 * login link swaps back to the login page with the same bundle.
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
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.util.AccountDialogUtils;
import com.brarofen.account.util.AccountUtils;

/**
 * The register form: a new username (telephone or email) and its password, and a link back to
 * the login form.
 */
public class AccountRegisterFragment extends AccountBaseFragment {

  private EditText usernameView;
  private EditText passwordView;

  public static AccountRegisterFragment newInstance(Bundle arguments) {
    AccountRegisterFragment fragment = new AccountRegisterFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // contentView is set before onInflated and before the findViewById calls that read it.
    contentView = inflater.inflate(R.layout.account_sdk_aa_account_register, container, false);
    onInflated();
    setActionBarTitle(getString(R.string.account_sdk_user_register));
    usernameView = (EditText) contentView.findViewById(R.id.account_username);
    passwordView = (EditText) contentView.findViewById(R.id.account_password);
    contentView.findViewById(R.id.account_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        register();
      }
    });
    contentView.findViewById(R.id.login_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onLoginButtonClickedListener != null) {
          onLoginButtonClickedListener.onLoginButtonClicked();
        }
        // The login listener hears of the click before the login page replaces this one.
        showFragment(AccountLoginFragment.newInstance(bundle), "login", FragmentType.LOGIN);
      }
    });
    return contentView;
  }

  private void register() {
    String username = usernameView.getText().toString().trim();
    // Only the username is trimmed; the password goes on as typed.
    String password = passwordView.getText().toString();
    AccountErrorType check = AccountUtils.checkAccountUsernameAndPassword(username, password);
    // The same check as in login applies, and a failure stops here with a toast, before any
    // listener or network call.
    if (check != AccountErrorType.OK) {
      Toast.makeText(getActivity(), check.getMessageId(), Toast.LENGTH_SHORT).show();
      return;
    }
    if (onRegisterButtonClickedListener != null) {
      onRegisterButtonClickedListener.onRegisterButtonClicked();
    }
    showProgressDialog(getString(R.string.account_sdk_netop_submitting_register));
    wdjAccountManager.registerAsync(username, password, null, getSource(),
        new AccountProcessListener());
  }

  @Override
  protected String getPageUri() {
    // The same page URI is reported whether the new username is a telephone number or an email.
    return Muce3LogConstants.SIGNUP_MOBILE_URI;
  }

  @Override
  protected void onAccountSuccess(AccountBean accountBean, String token) {
    // The type is chosen from the returned account, not the typed text: if isEmail accepts its
    // username the result is EMAIL_REGISTER, while a null bean or a username isEmail rejects, such
    // as a telephone number, gives TEL_REGISTER.
    FinishType finishType = accountBean != null && AccountUtils.isEmail(accountBean.getUsername())
        ? FinishType.EMAIL_REGISTER : FinishType.TEL_REGISTER;
    wdjAccountManager.notifyLoginResult(finishType);
    onFinish(finishType);
  }

  @Override
  protected void onAccountFailure(WandouResponse wandouResponse) {
    showErrorMsg(wandouResponse);
  }

  @Override
  protected void onAccountCancel() {
    if (isAdded()) {
      // isAdded keeps the toast from running once the fragment is detached and getActivity would
      // return null.
      Toast.makeText(getActivity(), R.string.account_sdk_no_network, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  void showErrorMsg(WandouResponse response) {
    if (isAdded()) {
      AccountDialogUtils.createAlertDialog(getActivity(), response.getMsg(),
          getString(R.string.account_sdk_register_failure), null).show();
    }
  }
}
