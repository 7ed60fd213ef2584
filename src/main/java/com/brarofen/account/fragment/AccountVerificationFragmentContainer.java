package com.brarofen.account.fragment;

import android.support.v4.app.Fragment;

import com.brarofen.account.helper.AccountHelper;

/**
 * The account verification screen's container; AccountHelper.verifyAccount leaves here the
 * callback that the verification reports to.
 */
public class AccountVerificationFragmentContainer extends Fragment {

  public static AccountHelper.VerifyCallback callback;
}
