package com.brarofen.account.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brarofen.account.AccountParams;
import com.brarofen.account.R;

/**
 * The account screen's container: puts the page its params ask for in its place, with the same
 * arguments: login, or register (also when there are no params, as AccountBaseFragment reads them).
 */
public class AccountFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      return;
    }
    Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
    AccountParams params = arguments.getParcelable("account.intent.extra.ACCOUNT_PARAMS");
    if (params == null || params.getPage() == AccountParams.Page.TEL_REGISTER) {
      getFragmentManager().beginTransaction()
          .replace(R.id.account_fragment_layout, AccountRegisterFragment.newInstance(arguments),
              "register")
          .commit();
    } else {
      getFragmentManager().beginTransaction()
          .replace(R.id.account_fragment_layout, AccountLoginFragment.newInstance(arguments), "login")
          .commit();
    }
  }
}
