/*
 * Runs the main screen. On a fresh start it updates the launch counters in CommonPref, then shows
 * the home content fragment directly or places a launch fragment over it, depending on login state
 * and the welcome setting. The launch fragment reports back through the LaunchScreenListener
 * callbacks, which start the content load and drop the launch reference; login and register
 * results for requests 0 and 1 arrive in onActivityResult. Both fragments and the login flag are
 * saved with the instance state and restored in onCreate. Navigation URIs from the start intent or
 * later intents are routed into the home fragment, which is created if it is absent.
 */
package com.brarofen.ripple.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.brarofen.account.AccountConfig;
import com.brarofen.base.log.Log;
import com.brarofen.beta.BetaSDKManager;
import com.brarofen.logv3.toolkit.BaseLogActivityInterface;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.BaseHomeFragment;
import com.brarofen.ripple.fragment.BaseLaunchFragment;
import com.brarofen.ripple.fragment.HomeFragment;
import com.brarofen.ripple.fragment.IPage;
import com.brarofen.ripple.fragment.PreviewFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.udid.UDIDUtil;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面
 */
public class HomeActivity extends BaseActivity implements BaseLaunchFragment.LaunchScreenListener,
    BaseLogActivityInterface {

  private static final String EXTRA_LOGIN = "login";
  private static final String TAG = "home";

  private CommonPref commonPref;
  /**
   * Login state used to choose the first screen; loadContentFragment reads it again from
   * AccountConfig every time it runs while the activity is not finishing.
   */
  private boolean isLogin;

  /**
   * Both stay null until created or restored. launchFragment goes back to null when the launch
   * screen finishes, opens a cover or is cleared, and several callbacks use that null to tell
   * whether the launch screen is still up.
   */
  private BaseHomeFragment homeFragment;
  private BaseLaunchFragment launchFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers an anonymous Intercom user and attaches the product name and device UDID as custom
    // attributes, on restored and fresh creations alike.
    Intercom.client().registerUnidentifiedUser();
    Map<String, String> metaData = new HashMap<>();
    metaData.put("product", "ripple");
    metaData.put("udid", UDIDUtil.getUDID(this));
    Map<String, Object> attributes = new HashMap<>();
    attributes.put("custom_attributes", metaData);
    Intercom.client().updateUser(attributes);
    commonPref = RippleApplication.getInstance().getCommonPref();

    // Recreation path: the fragments are looked up under the same "launch" and "home" keys that
    // onSaveInstanceState used, and the listener is set on the restored launch fragment because
    // this is a new activity instance.
    if (savedInstanceState != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      launchFragment =
          (BaseLaunchFragment) fragmentManager.getFragment(savedInstanceState, "launch");
      if (launchFragment != null) {
        launchFragment.setLaunchScreenListener(this);
      }
      homeFragment = (BaseHomeFragment) fragmentManager.getFragment(savedInstanceState, "home");
      isLogin = savedInstanceState.getBoolean(EXTRA_LOGIN);
      // When a home fragment was restored, this only refreshes isLogin and the ever-login flag.
      // Only if none was saved does it clear any launch fragment and build a new home fragment.
      loadContentFragment(true);
    } else {
      // 是否已经登录
      isLogin = AccountConfig.isLogin();
      // Fresh start only: counts home launches and stamps the first and last launch times, which
      // showNps reads later.
      commonPref.addHomeActivityLaunchTime();
      if (commonPref.isFirstLaunch()) {
        commonPref.initializeFirstLaunchTime();
      }
      commonPref.setLastLaunchTime();
      // The count has already been incremented above, so the event fires from the third launch on;
      // a count of 3 passes, 2 does not.
      if(commonPref.isFirstLaunchQingmang() && commonPref.getHomeActivityLaunchTime() > 2) {
        Intercom.client().logEvent("ripple_user_launch");
      }
      selectFragment();

    }

    if ("release".equals("dogfood")) {
      String[] betaReceipts = new String[1];
      betaReceipts[0] = "feedback@mail.example";
      BetaSDKManager.StartBetaSDK(this, "Ripple", betaReceipts);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Fragments are stored through the fragment manager, not as plain fields, so onCreate can
    // fetch the same instances after recreation.
    super.onSaveInstanceState(outState);
    if (launchFragment != null) {
      getSupportFragmentManager().putFragment(outState, "launch", launchFragment);
    }
    if (homeFragment != null) {
      getSupportFragmentManager().putFragment(outState, "home", homeFragment);
    }
    outState.putBoolean(EXTRA_LOGIN, isLogin);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d(TAG, "on new intent");
    // An intent delivered to the running activity is routed by its data URI; empty URIs and URIs
    // that HomeFragment cannot handle are ignored.
    navigateTo(intent.getDataString());
  }

  /**
   * Picks the first screen on a fresh start. A logged-in user goes to the intent's view URI if it
   * is handled, otherwise to the home content. A logged-out user sees the launch fragment when the
   * welcome setting asks for it, otherwise the home content. Only the direct home-content paths
   * may open the NPS survey.
   */
  private void selectFragment() {
    boolean everLogin = commonPref.everLogin();
    Log.d(TAG, "isLogin? %b ever login? %b", isLogin, everLogin);
    if (isLogin) {
      // Records the first login time and the ever-login flag the first time a login is seen.
      if (commonPref.isFirstLogin()) {
        commonPref.initializeFirstLoginTime();
      }
      if (!everLogin) {
        commonPref.setEverLogin(true);
      }
    }

    if (isLogin) {
      // navigateTo is tried only for ACTION_VIEW intents. When it handles the URI it has already
      // built the home fragment with that URI or forwarded it, so the default load and NPS are
      // skipped.
      if (!Intent.ACTION_VIEW.equals(getIntent().getAction())
          || !navigateTo(getIntent().getDataString())) {
        loadContentFragment(true);
        showNps();
      }
    } else {
      if (commonPref.displayUnloginWelcome()) {
        showLaunchFragment();
      } else {
        loadContentFragment(true);
        showNps();
      }
    }
  }

  /**
   * Builds the home fragment first with showRefresh false, so setForeground is skipped. It then
   * adds the launch fragment over android.R.id.content on the "launch" back-stack entry, so
   * popping that entry uncovers the home content. The order matters because loadContentFragment
   * pops the back stack.
   */
  private void showLaunchFragment() {
    if (!isFinishing()) {
      loadContentFragment(false);
      launchFragment = BaseLaunchFragment.newInstance();
      launchFragment.setLaunchScreenListener(this);
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, launchFragment).addToBackStack("launch")
          .commitAllowingStateLoss();
    }
  }

  @Override
  public void onLaunchFinish() {
    // Starts the content load, then detaches and forgets the launch fragment, so logging and
    // findCurrentFragment treat the home screen as current from then on.
    if (!isFinishing()) {
      contentFragmentStartLoad();
      launchFragment.setLaunchScreenListener(null);
      launchFragment = null;
      // This cast assumes the home fragment built by BaseHomeFragment.newInstance is an
      // PreviewFragment when the user is not logged in.
      if (!AccountConfig.isLogin()) {
        ((PreviewFragment) homeFragment).showTips();
      }
    }
  }

  /**
   * Opens the NPS screen once per user: the shown flag is set right after navigating, and the tips
   * sequence must have reached End. With 3 launches and a first launch 25 hours ago it opens; at
   * 23 hours it does not.
   */
  private void showNps() {
    CommonPref pref = RippleApplication.getInstance().getCommonPref();
    // 首页第3次显示且距离首次启动已经超过1天
    if (!RippleApplication.getInstance().getUserPref().isNpsShown()
        && pref.getHomeActivityLaunchTime() >= 3
        && !pref.isFirstLaunch()
        && System.currentTimeMillis() - pref.getFirstLaunchTime() > DateUtils.DAY_IN_MILLIS
        && commonPref.getNextTipsStep() == CommonPref.TipsStep.End) {
      NavigationManager navigationManager =
          (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
      navigationManager.navigateToNps(this);
      RippleApplication.getInstance().getUserPref().setNpsShown();
    }
  }

  @Override
  public void onLaunchAnimationFinish() {
    // Starts the content load but, unlike onLaunchFinish, keeps the launch fragment reference, so
    // card-show logs stay suppressed.
    contentFragmentStartLoad();
  }

  @Override
  public void onLaunchOpenCover() {
    // 移除启动页
    launchFragment.setLaunchScreenListener(null);
    launchFragment = null;
    // 开始内容页加载
    contentFragmentStartLoad();
    // 处理推送
    String action = RippleApplication.getInstance().getCommonPref().getLaunchAction();
    // The stored launch action is parsed as a URI, and only a numeric docid opens a feed detail.
    // For example, docid=42 opens item 42, while a non-numeric docid returns without navigating.
    Uri uri = Uri.parse(action);
    String docIdValue = uri.getQueryParameter("docid");
    if (docIdValue != null) {
      long id = 0l;
      try {
        id = Long.parseLong(docIdValue);
      } catch (NumberFormatException e) {
        return;
      }
      NavigationManager navigationManager =
          (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
      navigationManager.navigateToFeedDetail(this, id);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "on activity result %d, %d", requestCode, resultCode);
    // Request 0 is the launch-screen login and 1 the register flow. On success while the launch
    // screen is still up, it is finished and popped. On any result, including a cancel, the next
    // tips step becomes Apps.
    if (requestCode == 0) {
      // 启动页登录
      if (resultCode == Activity.RESULT_OK && launchFragment != null) {
        onLaunchFinish();
        clearLauncherFragment();
        Log.d(TAG, "on login success ");
      }
      commonPref.setNextTipsStep(CommonPref.TipsStep.Apps);
    } else if (requestCode == 1) {
      // 启动页注册
      if (resultCode == Activity.RESULT_OK && launchFragment != null) {
        onLaunchFinish();
        clearLauncherFragment();
        Log.d(TAG, "on login success ");
      }
      commonPref.setNextTipsStep(CommonPref.TipsStep.Apps);
    }
  }

  private void loadContentFragment(boolean showRefresh) {
    loadContentFragment(null, showRefresh);
  }

  private void clearLauncherFragment() {
    // Pops the whole back stack including the "launch" entry added in showLaunchFragment, which
    // removes the launch screen.
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    launchFragment = null;
  }

  private void loadContentFragment(Bundle args, boolean showRefresh) {
    if (!isFinishing()) {
      Log.d(TAG, "load content %b, %b", isLogin, AccountConfig.isLogin());
      // The home fragment is created and installed only once. Later calls only refresh isLogin and
      // the ever-login flag.
      boolean initCreate = (homeFragment == null);
      isLogin = AccountConfig.isLogin();
      if (isLogin && !commonPref.everLogin()) {
        commonPref.setEverLogin(true);
      }
      if (initCreate) {
        clearLauncherFragment();
        homeFragment = BaseHomeFragment.newInstance(args, !showRefresh);
        // The same flag goes to newInstance negated, while setForeground runs only when it is
        // true.
        if (showRefresh) {
          homeFragment.setForeground();
        }
        if(launchFragment != null && homeFragment != null && homeFragment.getView() != null) {
          LogManager.getLogger().setForbiddenPageShow(homeFragment.getView(), true);
        }
        // replace swaps out whatever sits in android.R.id.content, the same container the launch
        // fragment is added to.
        getSupportFragmentManager().beginTransaction()
            .replace(android.R.id.content, homeFragment).commitAllowingStateLoss();
      }
    }
  }

  private void contentFragmentStartLoad() {
    if (homeFragment != null) {
      homeFragment.startLoad();
    }
  }

  @Override
  public BaseFragment findCurrentFragment() {
    BaseFragment current = null;
    if (launchFragment != null) {
      current = launchFragment;
    } else {
      BaseFragment fragment =
          (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
      current =
          (fragment instanceof BaseHomeFragment) ? (BaseFragment) ((BaseHomeFragment) fragment)
              .getCurrentFragment() : fragment;
    }
    return current;
  }

  @Override
  public void onBackStackChanged() {
    super.onBackStackChanged();
    // After each back-stack change, a current IPage that has a view and is not the launch screen
    // is told it is shown, and page-show logging on the home view is switched back on.
    BaseFragment current = findCurrentFragment();
    if (homeFragment != null
        && current != null
        && current.getView() != null
        && current != launchFragment
        && current instanceof IPage) {
      LogManager.getLogger().setForbiddenPageShow(homeFragment.getView(), false);
      ((IPage) current).shown();
    }
  }

  @Override
  public boolean navigateTo(String navigateUri) {
    // Returns true when the URI is taken: either the existing home fragment's own answer, or true
    // after the URI is passed as the "navigate_uri" argument to a new home fragment. Empty or
    // unhandled URIs give false.
    boolean handled = false;
    if (!TextUtils.isEmpty(navigateUri) && HomeFragment.canHandle(navigateUri)) {
      if (homeFragment != null) {
        handled = homeFragment.navigateTo(navigateUri);
      } else {
        Bundle args = new Bundle();
        args.putString("navigate_uri", navigateUri);
        loadContentFragment(args, true);
        handled = true;
      }
    }
    return handled;
  }

  @Override
  public void onLogCardShow(View view) {
    // Card-show events are dropped while the launch screen covers the content, but clicks are
    // logged in every case.
    if(launchFragment == null) {
      CommonDataContext.getInstance().getLogger().logCardShow(view);
    }
  }

  @Override
  public void onLogClick(View view) {
    CommonDataContext.getInstance().getLogger().logClick(view);
  }
}
