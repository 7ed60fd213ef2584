/*
 * Static helpers that a hosting FragmentActivity calls from its own lifecycle and input callbacks
 * to run the account screens. onCreate sets the content view and places an AccountFragment
 * container, tagged "accountContainer", in R.id.account_fragment_layout. It passes along the
 * account params and the account manager key from the launching intent. onActivityResult later
 * uses that same key to reload the manager and forward results to its Sina SSO handler. The other
 * helpers inspect whichever fragment sits in R.id.account_fragment_layout to rebuild login or
 * register screens, forward menu selections or decide the RenRen option, while onKeyDown handles
 * back presses.
 */
package com.brarofen.account.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brarofen.account.AccountParams;
import com.brarofen.account.R;
import com.brarofen.account.constants.AccountParamConstants;
import com.brarofen.account.fragment.AccountBaseFragment;
import com.brarofen.account.fragment.AccountFragment;
import com.brarofen.account.fragment.AccountLoginFragment;
import com.brarofen.account.fragment.AccountRegisterFragment;
import com.brarofen.account.fragment.WebViewFragment;
import com.brarofen.account.listener.IOptionsItemSelected;
import com.brarofen.account.manage.WDJAccountManager;

public class AccountActivityUtils {

  /**
   * The private constructor keeps the class from being instantiated, since every member is static.
   */
  private AccountActivityUtils() {}

  /**
   * Returns true only when the back press was consumed by sending the recovery web view back to
   * the account page. Every other path returns false, so the activity still runs its default back
   * handling, even after onAccountFinish was called.
   */
  public static boolean onKeyDown(final FragmentActivity activity, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (activity != null && activity.getSupportFragmentManager() != null) {
            WebViewFragment forgetPasswordFragment =
                (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    "forgetPasswordWebView");
            // Back from a page outside the account site returns to the password recovery page.
            if (forgetPasswordFragment != null && forgetPasswordFragment.getWebview() != null
                && !TextUtils.isEmpty(forgetPasswordFragment.getWebview().getUrl())
                && forgetPasswordFragment.getWebview().canGoBack()
                && !forgetPasswordFragment.getWebview().getUrl()
                    .startsWith("http://www.portal.example/account")) {
              forgetPasswordFragment.getWebview().loadUrl(
                  String.format("http://www.portal.example/account/?source=p3&username=%s#find",
                      ""));
              // clearHistory then drops the web view's back history, so the outside pages are not
              // reached again through back.
              forgetPasswordFragment.getWebview().clearHistory();
              return true;
            }
            // Cancel is reported only when the fragment back stack is empty. When it has entries,
            // nothing is reported here and the false result leaves the press to the activity.
            if (activity instanceof AccountBaseFragment.IAccountCycleListener) {
              if (activity.getSupportFragmentManager() != null
                  && activity.getSupportFragmentManager().getBackStackEntryCount() < 1) {
                AccountBaseFragment.IAccountCycleListener listener =
                    (AccountBaseFragment.IAccountCycleListener) activity;
                listener.onAccountFinish(activity, AccountParamConstants.FinishType.CANCEL, null);
              }
            }
          } else {
            return false;
          }
          break;
      }
    }
    return false;
  }

  /**
   * Delegates with the default account layout.
   */
  public static void onConfigurationChanged(final FragmentActivity activity) {
    if (activity != null) {
      onConfigurationChanged(activity, R.layout.account_sdk_main_activity);
    }
  }

  /**
   * A layoutResId of 0 keeps the current content view. A login or register fragment is replaced by
   * a fresh instance built from the old one's arguments, so it is recreated for the new
   * configuration with the same input. Any other fragment is left as is, and
   * commitAllowingStateLoss lets the commit go ahead even after state was saved.
   */
  public static void onConfigurationChanged(final FragmentActivity activity, int layoutResId) {
    if (activity != null) {
      if (layoutResId != 0) {
        activity.setContentView(layoutResId);
      }
      Fragment currentFragment =
          activity.getSupportFragmentManager().findFragmentById(R.id.account_fragment_layout);
      if (currentFragment != null && currentFragment instanceof AccountLoginFragment) {
        AccountLoginFragment loginFragment =
            AccountLoginFragment.newInstance(currentFragment.getArguments());
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.account_fragment_layout, loginFragment, "login");
        ft.commitAllowingStateLoss();
      } else if (currentFragment != null && currentFragment instanceof AccountRegisterFragment) {
        AccountRegisterFragment registerFragment =
            AccountRegisterFragment.newInstance(currentFragment.getArguments());
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.account_fragment_layout, registerFragment,
            "register");
        ft.commitAllowingStateLoss();
      }
    }
  }

  public static void onActivityResult(final FragmentActivity activity, int requestCode,
      int resultCode, Intent data) {
    if (activity != null) {
      // This is the same key that onCreate hands to the container fragment. Without the key, the
      // result is not forwarded.
      String keyString = activity.getIntent()
          .getStringExtra("account.intent.extra.ACCOUNT_MANAGER_KEY");
      if (!TextUtils.isEmpty(keyString)) {
        WDJAccountManager accountManager =
            AccountBaseFragment.loadAccountManager(keyString);
        if (accountManager != null && accountManager.getSinaSsoHandler() != null) {
          // Forwards the result so that the Sina single sign-on flow can finish its authorization.
          accountManager.getSinaSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
      }
    }
  }

  /**
   * Unlike the overload below, this one does not check activity for null and always uses the
   * default layout.
   */
  public static void onCreate(final FragmentActivity activity) {
    activity.setContentView(R.layout.account_sdk_main_activity);
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    AccountFragment container = new AccountFragment();
    AccountParams params =
        (AccountParams) activity.getIntent().getParcelableExtra(
            "account.intent.extra.ACCOUNT_PARAMS");
    // Both extras are copied into the container's arguments so that its fragments can read the
    // params and look up the manager.
    Bundle bundle = new Bundle();
    bundle.putParcelable("account.intent.extra.ACCOUNT_PARAMS", params);
    bundle.putString("account.intent.extra.ACCOUNT_MANAGER_KEY",
        activity.getIntent().getStringExtra("account.intent.extra.ACCOUNT_MANAGER_KEY"));
    container.setArguments(bundle);
    transaction.replace(R.id.account_fragment_layout, container,
        "accountContainer");
    transaction.commit();
  }

  /**
   * A layoutResId of 0 falls back to the default layout. A custom layout needs a view with id
   * account_fragment_layout, because the container is placed there.
   */
  public static void onCreate(final FragmentActivity activity, int layoutResId) {
    if (activity != null) {
      if (layoutResId == 0) {
        activity.setContentView(R.layout.account_sdk_main_activity);
      } else {
        activity.setContentView(layoutResId);
      }
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      // Fragment.instantiate creates the fragment by class name through its no-argument
      // constructor.
      AccountFragment container =
          (AccountFragment) AccountFragment.instantiate(activity, AccountFragment.class.getName());
      AccountParams params =
          (AccountParams) activity.getIntent().getParcelableExtra(
              "account.intent.extra.ACCOUNT_PARAMS");
      Bundle bundle = new Bundle();
      bundle.putParcelable("account.intent.extra.ACCOUNT_PARAMS", params);
      bundle.putString("account.intent.extra.ACCOUNT_MANAGER_KEY",
          activity.getIntent().getStringExtra("account.intent.extra.ACCOUNT_MANAGER_KEY"));
      container.setArguments(bundle);
      if (R.id.account_fragment_layout == 0) {
        throw new IllegalArgumentException("layout must have id name of account_fragment_layout");
      }
      transaction.replace(R.id.account_fragment_layout, container, "accountContainer");
      transaction.commit();
    }
  }

  /**
   * The tag is forwarded only when the current fragment implements IOptionsItemSelected; otherwise
   * it is ignored.
   */
  public static final void onOptionsItemSelected(FragmentActivity activity, String tag) {
    if (activity != null) {
      Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
          R.id.account_fragment_layout);
      if (fragment != null && fragment instanceof IOptionsItemSelected) {
        ((IOptionsItemSelected) fragment).onOptionsItemMenuSelected(tag);
      }
    }
  }

  /**
   * Returns true only while a login or register fragment is shown. It returns false for a null
   * activity and for any other fragment or none.
   */
  public static boolean needAddRenRen(FragmentActivity activity) {
    if (activity != null) {
      Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
          R.id.account_fragment_layout);
      if (fragment != null && (fragment instanceof AccountLoginFragment
          || fragment instanceof AccountRegisterFragment)) {
        return true;
      }
    }
    return false;
  }

  public static void onDestroy(final FragmentActivity activity) {}

}
