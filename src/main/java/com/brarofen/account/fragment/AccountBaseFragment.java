/*
 * Base for the account screens' fragments: it resolves an account manager and host callbacks,
 * shows a progress dialog around account operations, runs social login, swaps fragments and ends
 * the host activity when a flow completes. onCreate reads params and a manager key from the
 * arguments, looks the key up in a process-wide static map, and takes each callback from the
 * activity if it implements it, else from the manager. Subclasses supply contentView, the page URI
 * and the result and error hooks that the two inner listeners call after dismissing the shared
 * dialog.
 */
package com.brarofen.account.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarofen.account.AccountParams;
import com.brarofen.account.R;
import com.brarofen.account.constants.AccountParamConstants.FinishType;
import com.brarofen.account.constants.AccountParamConstants.FragmentType;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountVerification;
import com.brarofen.account.dto.Platform;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.LogHelper;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.listener.IBindListener;
import com.brarofen.account.listener.IOptionsItemSelected;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.base.utils.KeyboardUtils;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AccountBaseFragment extends Fragment implements IOptionsItemSelected {

  /**
   * Lets the host decide whether the login and register screens show terms; onCreate takes it from
   * the activity or, failing that, from the manager.
   */
  public interface IAccountViewConfigure {
    boolean isShowLoginTerms();

    boolean isShowRegisterTerms();
  }

  public interface OnViewWidgetClickedListener {
    void onViewWidgetClicked(View view);
  }

  /**
   * Preference key under which onPause stores accountManagerKey, read back in onCreate when the
   * arguments key finds no manager.
   */
  protected static final String MANAGER_KEY = "manager_key";
  protected static final String SHARED_PREFERENCE_NAME = "wdj.account";
  /**
   * One listener per fragment, handed to socialLogin so bind callbacks reach this fragment's
   * dialog, params and finish logic.
   */
  protected final SocialLoginListener socialLoginListener = new SocialLoginListener();
  protected static final String UNKNOWN = "unknown";
  /**
   * Static, so it is shared by every fragment in the process and lives only in memory; entries
   * added by saveWDJAccountManager stay until onFinish or removeWDJAccountManager drops them.
   */
  private static ConcurrentHashMap<String, WDJAccountManager> managerConcurrentHashMap =
      new ConcurrentHashMap<String, WDJAccountManager>();
  /**
   * Set before socialLogin starts, so the bind callbacks can tell which platform to log and which
   * finish type to report.
   */
  protected Platform socialPlatform;
  protected WDJAccountManager wdjAccountManager;
  protected AccountParams accountParams;
  protected Bundle bundle;
  /**
   * At most one dialog is kept here; each path that shows a new one dismisses the old one first.
   */
  protected ProgressDialog submitDialog;
  protected String accountManagerKey;
  /**
   * Must be assigned by the subclass before onViewCreated and onInflated run, since both act only
   * when it is non-null.
   */
  protected View contentView;

  public interface IWebViewFragmentListener {
    public void onPageStart(WebView webView);

    public void onPageFinished(WebView webView);

    public void onStart(WebView webView);
  }

  /**
   * Called from onFinish with the finish type, before the manager is removed and the activity
   * finishes.
   */
  public interface IAccountCycleListener {
    public void onAccountFinish(Context context, FinishType finishType, AccountParams accountParams);
  }

  public interface IAccountVerificationContainerListener {
    void onVerificationFinish();
  }

  public interface OnCheckBoxClickedListener {
    void onCheckBoxClicked(boolean checked);
  }

  public interface OnLoginButtonClickedListener {
    void onLoginButtonClicked();
  }

  public interface OnRegisterButtonClickedListener {
    void onRegisterButtonClicked();
  }

  public interface IFragmentListener {
    void onFragmentChanged(FragmentType fragmentType);

    void onTitleReady(String title);
  }

  public interface IAccountVerificationListener {
    void checkVerification(String token, AccountVerification accountVerification);

    void confirmedVerification(String token, AccountVerification accountVerification);

    void canceledVerification();

    void permissionDenied();
  }

  protected IAccountViewConfigure accountViewConfigure;
  protected IFragmentListener fragmentListener;
  protected OnViewWidgetClickedListener onViewWidgetClickedListener;
  protected OnCheckBoxClickedListener onCheckBoxClickedListener;
  protected OnLoginButtonClickedListener onLoginButtonClickedListener;
  protected OnRegisterButtonClickedListener onRegisterButtonClickedListener;
  protected IWebViewFragmentListener webViewFragmentListener;
  protected IAccountCycleListener accountCycleListener;
  protected View accountTitleArea;
  protected TextView accountTitle;

  /**
   * Always leaves accountParams non-null: missing arguments or missing params fall back to an
   * unknown source on the phone-register page. Without arguments the manager key stays null.
   */
  protected void getAccountArguments() {
    bundle = getArguments();
    if (bundle != null) {
      accountManagerKey = bundle.getString("account.intent.extra.ACCOUNT_MANAGER_KEY");
      accountParams = bundle.getParcelable("account.intent.extra.ACCOUNT_PARAMS");
      if (accountParams == null) {
        accountParams = new AccountParams(UNKNOWN);
        accountParams.setPage(AccountParams.Page.TEL_REGISTER);
      }
    } else {
      accountParams = new AccountParams(UNKNOWN);
      accountParams.setPage(AccountParams.Page.TEL_REGISTER);
    }
  }

  /**
   * Returns defaultValue only when the key is absent or mapped to null; an empty string is
   * returned as is.
   */
  protected String getString(Bundle bundle, String key, String defaultValue) {
    String value = bundle.getString(key);
    return (value != null) ? value : defaultValue;
  }

  protected void setActionBarTitle(String title) {
    // A host listener gets the title only when the params ask for a custom title; with the default
    // title, or no listener, it goes into the fragment's own title view if that was found.
    if (fragmentListener != null && !accountParams.isDefaultTitle()) {
      fragmentListener.onTitleReady(title);
    } else {
      if (accountTitle != null) {
        accountTitle.setText(title);
      }
    }
  }

  /**
   * Dismisses the shared dialog before each result so the hooks run with no progress UI left; the
   * one-argument onSuccess does nothing, so only the token variant reaches onAccountSuccess.
   */
  class AccountProcessListener implements IAccountProcessListener {

    @Override
    public void onSuccess(AccountBean accountBean) {}

    @Override
    public void onSuccess(AccountBean accountBean, String token) {
      if (submitDialog != null) {
        submitDialog.dismiss();
      }
      onAccountSuccess(accountBean, token);
    }

    @Override
    public void onFailure(WandouResponse wandouResponse) {
      if (submitDialog != null) {
        submitDialog.dismiss();
      }
      onAccountFailure(wandouResponse);
    }

    @Override
    public void onCancel() {
      if (submitDialog != null) {
        submitDialog.dismiss();
      }
      onAccountCancel();
    }

  }

  /**
   * Does nothing once the fragment is detached; a BadTokenException, raised when the activity
   * window can no longer host a dialog, is printed and no dialog is shown.
   */
  protected void showProgressDialog(String msg) {
    if (isAdded()) {
      try {
        if (submitDialog != null) {
          submitDialog.dismiss();
        }
        submitDialog = ProgressDialog.show(getActivity(), "", msg);
      } catch (WindowManager.BadTokenException exception) {
        exception.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must be read first, since the lookup below depends on accountManagerKey.
    getAccountArguments();
    if (wdjAccountManager == null) {
      wdjAccountManager = loadAccountManager(accountManagerKey);
      // No manager under the arguments key, because the key was absent or the static map no longer
      // holds it: retry with the key saved in onPause.
      if (wdjAccountManager == null) {
        // 尝试从 preferences 里读取
        accountManagerKey =
            getActivity().getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE)
                .getString(MANAGER_KEY, "");
        if (!TextUtils.isEmpty(accountManagerKey)) {
          wdjAccountManager = loadAccountManager(accountManagerKey);
        }
      }
    }

    // Each callback below comes from the activity when it implements the interface, otherwise from
    // the manager; with neither it stays null.
    if (getActivity() instanceof OnViewWidgetClickedListener) {
      onViewWidgetClickedListener = (OnViewWidgetClickedListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        onViewWidgetClickedListener = wdjAccountManager.getOnViewWidgetClickedListener();
      }
    }
    if (getActivity() instanceof IFragmentListener) {
      fragmentListener = (IFragmentListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        fragmentListener = wdjAccountManager.getFragmentListener();
      }
    }
    if (getActivity() instanceof OnLoginButtonClickedListener) {
      onLoginButtonClickedListener = (OnLoginButtonClickedListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        onLoginButtonClickedListener = wdjAccountManager.getOnLoginButtonClickedListener();
      }
    }

    if (getActivity() instanceof OnRegisterButtonClickedListener) {
      onRegisterButtonClickedListener = (OnRegisterButtonClickedListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        onRegisterButtonClickedListener = wdjAccountManager.getOnRegisterButtonClickedListener();
      }
    }
    if (getActivity() instanceof OnCheckBoxClickedListener) {
      onCheckBoxClickedListener = (OnCheckBoxClickedListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        onCheckBoxClickedListener = wdjAccountManager.getOnCheckBoxClickedListener();
      }
    }
    if (getActivity() instanceof IAccountViewConfigure) {
      accountViewConfigure = (IAccountViewConfigure) getActivity();
    } else {
      if (wdjAccountManager != null) {
        accountViewConfigure = wdjAccountManager.getAccountViewConfigure();
      }
    }
    if (getActivity() instanceof IWebViewFragmentListener) {
      webViewFragmentListener = (IWebViewFragmentListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        webViewFragmentListener = wdjAccountManager.getWebViewFragmentListener();
      }
    }
    if (getActivity() instanceof IAccountCycleListener) {
      accountCycleListener = (IAccountCycleListener) getActivity();
    } else {
      if (wdjAccountManager != null) {
        accountCycleListener = wdjAccountManager.getAccountCycleListener();
      }
    }

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 点击操作 hide soft input
    if (contentView != null) {
      // Touching anywhere in the content hides the keyboard; returning false lets the touch still
      // reach the view's normal handling.
      contentView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          KeyboardUtils.hideSoftInput(v);
          return false;
        }
      });
      // The keyboard is also hidden once when the view is first created.
      KeyboardUtils.hideSoftInput(contentView);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    logPageShow();
  }

  /**
   * Tags the root view with the subclass's page URI and records a page show; a
   * NullPointerException here is printed and the log skipped, so logging never aborts
   * onActivityCreated.
   */
  protected void logPageShow() {
    try {
      LogManager.getLogger().setPageUriTag(getView(), new UriSegment(getPageUri()))
          .logPageShow(getActivity());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Empty by default; subclasses override it to name their page in the log.
   */
  protected String getPageUri() {
    return "";
  }

  @Override
  public void onPause() {
    // Dismissed here so the dialog does not outlive the visible fragment.
    if (submitDialog != null) {
      submitDialog.dismiss();
    }
    if (getActivity() != null) {
      // Persists the key so a later onCreate can find the manager even without it in the
      // arguments; commit writes synchronously before onPause returns.
      getActivity()
          .getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE)
          .edit()
          .putString(MANAGER_KEY, accountManagerKey)
          .commit();
    }
    super.onPause();
  }

  protected abstract void onAccountSuccess(AccountBean accountBean, String token);

  protected abstract void onAccountFailure(WandouResponse wandouResponse);

  protected abstract void onAccountCancel();

  abstract void showErrorMsg(WandouResponse response);

  /**
   * Needs contentView; the title area is made visible only for the default title, so in that case
   * the layout must contain it.
   */
  protected void onInflated() {
    if (contentView != null) {
      accountTitleArea = contentView.findViewById(R.id.account_sdk_title_area);
      accountTitle = (TextView) contentView.findViewById(R.id.account_sdk_fragment_title);
      if (accountParams != null && accountParams.isDefaultTitle()) {
        accountTitleArea.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Bind callbacks for social login: success and failure log a status for SINA, QQ and RENREN with
   * the params' source, while onBinding shows the submitting dialog.
   */
  protected class SocialLoginListener implements IBindListener {

    @Override
    public void onBindSuccess(AccountBean accountBean) {
      // LOGIN stays the finish type when no platform is set or it is none of the three, and then
      // nothing is logged.
      FinishType finishType = FinishType.LOGIN;
      if (socialPlatform != null) {
        if (socialPlatform.equals(Platform.SINA)) {
          finishType = FinishType.SINA_LOGIN;
          HashMap<String, String> infos = new HashMap<String, String>();
          infos.put("account_login_type", "account_sina_login");
          infos
              .put("account_login_status", "success");
          infos.put("account_login_src", accountParams.getSource());
          LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
        } else if (socialPlatform.equals(Platform.QQ)) {
          finishType = FinishType.QQ_LOGIN;
          HashMap<String, String> infos = new HashMap<String, String>();
          infos.put("account_login_type", "account_qq_login");
          infos.put("account_login_status", "success");
          infos.put("account_login_src", accountParams.getSource());
          LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
        } else if (socialPlatform.equals(Platform.RENREN)) {
          finishType = FinishType.RENREN_LOGIN;
          HashMap<String, String> infos = new HashMap<String, String>();
          infos.put("account_login_type", "account_renren_login");
          infos.put("account_login_status", "success");
          infos.put("account_login_src", accountParams.getSource());
          LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
        }
      }
      // Every bind success ends the flow through onFinish, whether or not it was logged.
      onFinish(finishType);
    }

    @Override
    public void onBindFailure(WandouResponse error) {
      if (submitDialog != null) {
        submitDialog.dismiss();
      }
      if (socialPlatform.equals(Platform.SINA)) {
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("account_login_type", "account_sina_login");
        infos.put("account_login_status", "failed");
        infos.put("account_login_src", accountParams.getSource());
        LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
      } else if (socialPlatform.equals(Platform.QQ)) {
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("account_login_type", "account_qq_login");
        infos.put("account_login_status", "failed");
        infos.put("account_login_src", accountParams.getSource());
        LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
      } else if (socialPlatform.equals(Platform.RENREN)) {
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("account_login_type", "account_renren_login");
        infos.put("account_login_status", "failed");
        infos.put("account_login_src", accountParams.getSource());
        LogHelper.sendLog(wdjAccountManager, getActivity(), "ui.account.login", infos);
      }
      // Codes equal to SUCCESS or to 1000010 show no message; any other code goes to the
      // subclass's showErrorMsg.
      if (error.getError() == AccountError.SUCCESS.getError()
          || error.getError() == 1000010) {
        // disable error msg
      } else {
        showErrorMsg(error);
      }
    }

    @Override
    public void onBinding() {
      if (submitDialog != null) {
        submitDialog.dismiss();
      }
      // A live activity is needed for the dialog; when detached the old dialog is still dismissed
      // but no new one is shown.
      Activity activity = getActivity();
      if (activity != null) {
        submitDialog =
            ProgressDialog.show(activity, "", activity
                .getString(R.string.account_sdk_netop_submitting_login));
        submitDialog.show();
      }
    }
  }

  @Override
  public void onOptionsItemMenuSelected(String title) {
    // Only the item whose title equals the localized RENREN login text acts: it records the
    // platform, then starts social login through the manager with this fragment's listener and
    // source.
    if (!TextUtils.isEmpty(title)) {
      if (title.equals(getString(R.string.account_sdk_renren_login))) {
        socialPlatform = Platform.RENREN;
        wdjAccountManager.socialLogin(socialPlatform, getActivity(), socialLoginListener,
            accountParams.getSource());
      }
    }
  }

  protected FragmentManager getSupportFragmentManager() {
    // Null while the fragment has no activity, so showFragment must only run while attached.
    return getActivity() == null ? null : getActivity().getSupportFragmentManager();
  }

  /** Shows fragment in place of this one (back returns here) and tells the listener of the change. */
  protected void showFragment(Fragment fragment, String tag, FragmentType type) {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.account_fragment_layout, fragment, tag)
        .addToBackStack(null)
        .commit();
    if (fragmentListener != null) {
      fragmentListener.onFragmentChanged(type);
    }
  }

  public void refreshView(AccountParams accountParams) {
    // 重新装载参数
    this.accountParams = accountParams;
    // Writing into the arguments bundle lets a recreated fragment read the new params in
    // getAccountArguments; this needs non-null arguments and an inflated contentView.
    bundle.putParcelable("account.intent.extra.ACCOUNT_PARAMS", accountParams);
    // 重刷标题
    onInflated();
    accountTitleArea = contentView.findViewById(R.id.account_sdk_title_area);
    accountTitle = (TextView) contentView.findViewById(R.id.account_sdk_fragment_title);
  }

  public String getSource() {
    return accountParams == null ? "" : accountParams.getSource();
  }

  protected void onFinish(FinishType finishType) {
    // Order: fire the params' pending intent, notify the cycle listener, drop the manager from the
    // static map, then set RESULT_OK and finish the activity. A cancelled pending intent is
    // printed and the rest still runs.
    if (accountParams.getPendingIntent() != null) {
      try {
        accountParams.getPendingIntent().send();
      } catch (PendingIntent.CanceledException e) {
        e.printStackTrace();
      }
    }
    if (getActivity() != null && accountCycleListener != null) {
      accountCycleListener.onAccountFinish(getActivity(), finishType, accountParams);
    }
    removeWDJAccountManager(this.accountManagerKey);
    if (getActivity() != null) {
      // With a request code other than -1 the result goes to the parent activity when this one is
      // embedded, otherwise to the activity itself; request code 7 in a child activity sets
      // RESULT_OK on the parent.
      if (accountParams.getRequestCode() != -1) {
        if (getActivity().getParent() != null) {
          getActivity().getParent().setResult(Activity.RESULT_OK);
        } else {
          getActivity().setResult(Activity.RESULT_OK);
        }
      } else {
        getActivity().setResult(Activity.RESULT_OK);
      }
      getActivity().finish();
    }
  }

  public static void saveWDJAccountManager(WDJAccountManager wdjAccountManager) {
    if (wdjAccountManager == null) {
      throw new NullPointerException("wdjAccount Manager must not be null");
    }
    // The key is the source followed by the app key, so source "home" and app key "k1" give
    // "homek1"; a manager with the same pair replaces the earlier one.
    managerConcurrentHashMap.put(
        wdjAccountManager.getSource() + wdjAccountManager.getAppKey(), wdjAccountManager);
  }

  public static WDJAccountManager loadAccountManager(String key) {
    // Empty or null keys return null without touching the map.
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    return managerConcurrentHashMap.get(key);
  }

  public static void removeWDJAccountManager(String key) {
    // Empty keys are ignored, and removing an absent key changes nothing.
    if (!TextUtils.isEmpty(key)) {
      if (managerConcurrentHashMap.containsKey(key)) {
        managerConcurrentHashMap.remove(key);
      }
    }
  }

}
