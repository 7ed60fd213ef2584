/*
 * Decides at start-up which screen the home activity shows first: the login screen, a launch
 * screen, an onboarding screen chosen after a server check, or the home content fragment in the
 * content frame. On a fresh start onCreate records launch and login times in CommonPref and routes
 * through showLoginIfNeeded. On recreation it restores the launch and home fragments and the login
 * flag from saved state. The fields homeFragment, launchFragment, onboardFragment and isLogin are
 * shared state that each path sets or clears. loadContentFragment rebuilds the home fragment only
 * when none exists or the login state has changed, and deep links arriving by intent go to the
 * home fragment through navigateTo.
 */
package com.brarofen.ripple.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.OnboardResponse;
import com.brarofen.base.log.Log;
import com.brarofen.beta.BetaSDKManager;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.BaseHomeFragment;
import com.brarofen.ripple.fragment.BaseLaunchFragment;
import com.brarofen.ripple.fragment.HomeFragment;
import com.brarofen.ripple.fragment.OnboardFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.preference.CommonPref;
import com.brarofen.ripple.util.ExceptionUtil;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple.view.Snackbar;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.model.RippleDataFetcher;
import com.brarofen.ripple_framework.view.LoadingView;

/**
 * Acts as the launch screen's listener, so the launch fragment reports back through
 * onLaunchFinish, onLaunchAnimationFinish and onLaunchOpenCover.
 */
public class OldHomeActivity extends BaseActivity implements BaseLaunchFragment.LaunchScreenListener {

  /**
   * Bundle key for the saved login state, which a recreated activity compares with the current
   * account state.
   */
  private static final String EXTRA_LOGIN = "login";

  /**
   * Current home content fragment; null until loadContentFragment creates one, and replaced
   * whenever the login state changes.
   */
  private BaseHomeFragment homeFragment;
  /**
   * Launch screen stacked above the home fragment; set back to null once it reports finish or
   * open-cover, or when the back stack is cleared.
   */
  private BaseLaunchFragment launchFragment;
  /**
   * Non-null while an onboarding screen is showing; onNewIntent skips its onboarding check while
   * this is set.
   */
  private OnboardFragment onboardFragment;
  /**
   * Login state last seen by this activity; loadContentFragment compares it with AccountConfig to
   * detect a login or logout.
   */
  private boolean isLogin;

  private CommonPref commonPref;

  private static final String TAG = "home";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    commonPref = RippleApplication.getInstance().getCommonPref();

    // On recreation the fragments are read back by the same keys used in onSaveInstanceState, and
    // the listener is set again on the restored launch fragment so its callbacks reach this
    // instance.
    if (savedInstanceState != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      launchFragment = (BaseLaunchFragment) fragmentManager.getFragment(savedInstanceState, "launch");
      if (launchFragment != null) {
        launchFragment.setLaunchScreenListener(this);
      }
      homeFragment = (BaseHomeFragment) fragmentManager.getFragment(savedInstanceState,
          "home");
      isLogin = savedInstanceState.getBoolean(EXTRA_LOGIN);
      // Passing true shows the content in the foreground; if a restored homeFragment exists and
      // the login state still matches, no new fragment is created.
      loadContentFragment(true);
    } else {
      // The launch counter and last launch time change on every fresh start, while the
      // first-launch time is set only once; onLaunchFinish reads these to decide on the NPS
      // screen.
      commonPref.addHomeActivityLaunchTime();
      if (commonPref.isFirstLaunch()) {
        commonPref.initializeFirstLaunchTime();
      }
      commonPref.setLastLaunchTime();
      isLogin = AccountConfig.isLogin();
      if (isLogin) {
        // Login timestamps and the ever-login flag are only written while logged in, so the flag
        // stays false for users who have never signed in.
        if (commonPref.isFirstLogin()) {
          commonPref.initializeFirstLoginTime();
        }
        if (!commonPref.everLogin()) {
          commonPref.setEverLogin(true);
        }
      }
      showLoginIfNeeded();
    }

    // beta feedback SDK is only started for dogfood builds
    if ("release".equals("dogfood")) {
      String[] emailList = new String[] {"feedback@app.example"};
      BetaSDKManager.StartBetaSDK(this, "Ripple", emailList);
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Each fragment is stored only if present, so a restore reads null for any fragment already
    // dropped.
    super.onSaveInstanceState(outState);
    if (launchFragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.putFragment(outState, "launch", launchFragment);
    }
    if (homeFragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.putFragment(outState, "home", homeFragment);
    }
    outState.putBoolean(EXTRA_LOGIN, isLogin);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d(TAG, "on new intent");
    // Onboarding checks run only when no onboarding screen is already up, but the URI below is
    // navigated in every case.
    if (onboardFragment == null) {
      OnboardFragment.Config config = OnboardFragment.buildOnboardConfig(false);
      if (!config.needShow()) {
        loadContentFragment(true);
      } else if (config.showMatching) {
        queryOnboardShown(false);
      } else if (config.showOffline) {
        loadOnboardFragment(config);
      }
    }
    navigateTo(intent.getDataString());
  }

  /**
   * Chooses the first screen on a fresh start. A logged-out user who signed in before goes to
   * login; one who never did sees the launch screen only when both the preference and the config
   * allow it, otherwise the content. A logged-in user gets onboarding when the config asks for it,
   * otherwise a handled VIEW link, otherwise the launch screen.
   */
  private void showLoginIfNeeded() {
    Log.d(TAG, "isLogin? %b ever login? %b", isLogin, commonPref.everLogin());

    if (!isLogin) {
      if (commonPref.everLogin()) {
        // ever login, show login screen
        showLoginView();
      } else {
        // never login, show launch screen
        if (commonPref.displayUnloginWelcome() && RippleConfig.showWelcome()) {
          showLaunchFragment();
        } else {
          loadContentFragment(true);
        }
      }
    } else {
      OnboardFragment.Config config = OnboardFragment.buildOnboardConfig(!isLogin);
      if (!config.needShow()) {
        // navigateTo may itself create the home fragment with the link, which is why a successful
        // navigation skips the launch screen.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())
            && navigateTo(getIntent().getDataString())) {
          // 如果处理了ACTION_VIEW，就不显示launch Screen
        } else {
          showLaunchFragment();
        }
      } else if (config.showMatching) {
        queryOnboardShown(isLogin ? false : true);
      } else if (config.showOffline) {
        loadOnboardFragment(config);
      }
    }
  }

  /**
   * Replaces the content frame with a new onboarding fragment on the back stack;
   * commitAllowingStateLoss lets this run from a network callback even after state has been saved.
   */
  private void loadOnboardFragment(OnboardFragment.Config config) {
    if (isFinishing()) {
      return;
    }
    this.onboardFragment = OnboardFragment.newInstance(config);
    onboardFragment.setOnboardListener(new OnboardFragment.OnboardListener() {
      @Override
      public void onboardMatchingDone() {}

      @Override
      public void onboardFinish() {
        // The view is passed to the logger only when both the fragment and its view exist, and
        // before the reference is cleared.
        if (onboardFragment != null
            && onboardFragment.getView() != null) {
          LogManager.getLogger().setForbiddenPageShow(onboardFragment.getView(), true);
        }
        onboardFragment = null;
        // Clearing onboardFragment first lets a later onNewIntent run its onboarding checks again.
        loadContentFragment(true);
      }
    });
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, onboardFragment)
        .addToBackStack(null).commitAllowingStateLoss();
  }

  /**
   * The home fragment is created in the background first, then the launch fragment is added on top
   * under the back-stack name launch, so the content is already in place underneath.
   */
  private void showLaunchFragment() {
    if (isFinishing()) {
      return;
    }
    loadContentFragment(false);
    launchFragment = BaseLaunchFragment.newInstance();
    launchFragment.setLaunchScreenListener(this);
    getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, launchFragment).addToBackStack("launch")
        .commitAllowingStateLoss();
  }

  @Override
  public void onLaunchFinish() {
    if (isFinishing()) {
      return;
    }
    contentFragmentStartLoad();
    launchFragment.setLaunchScreenListener(null);
    launchFragment = null;
    CommonPref commonPref = RippleApplication.getInstance().getCommonPref();
    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day: a third launch 25 hours after the first
    // qualifies if the screen was never shown, while a third launch within the first day does not.
    if (!RippleApplication.getInstance().getUserPref().isNpsShown()
        && commonPref.getHomeActivityLaunchTime() >= 3
        && !commonPref.isFirstLaunch()
        && System.currentTimeMillis() - commonPref.getFirstLaunchTime() > 24 * 60 * 60 * 1000) {
      NavigationManager navigationManager =
          (NavigationManager) CommonDataContext.getInstance().getServiceManager(
              "navigation");
      navigationManager.navigateToNps(this);
      // Recording it straight away keeps the screen from opening again on later launches.
      RippleApplication.getInstance().getUserPref().setNpsShown();
    }
  }

  @Override
  public void onLaunchAnimationFinish() {
    contentFragmentStartLoad();
  }

  @Override
  public void onLaunchOpenCover() {
    launchFragment.setLaunchScreenListener(null);
    launchFragment = null;
    contentFragmentStartLoad();
    String action = RippleApplication.getInstance().getCommonPref().getLaunchAction();
    String queryParameter = Uri.parse(action).getQueryParameter("docid");
    if (queryParameter != null) {
      try {
        long docId = Long.parseLong(queryParameter);
        NavigationManager navigationManager =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager(
                "navigation");
        navigationManager.navigateToFeedDetail(OldHomeActivity.this, docId);
      } catch (NumberFormatException ignore) {}
    }
  }

  private void showLoginView() {
    NavigationManager navigationManager =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation");
    navigationManager.navigateToLogin(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "on activity result %d, %d", requestCode, resultCode);
    switch (requestCode) {
      case 0:
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          Log.d(TAG, "on login success ");
          clearFragment();
          queryOnboardShown(true);
        } else {
          if (launchFragment == null && homeFragment == null) {
            finish();
          }
        }
        break;
    }
  }

  /**
   * Asks the server whether onboarding was already shown, records a positive answer in the user
   * preferences, then builds the onboarding config and shows either onboarding or the content.
   */
  private void queryOnboardShown(final boolean showWelcome) {
    // A loading view is laid over the content frame; the success path removes it, while on error
    // it stays up until the retry replaces it.
    final ViewGroup contentFrame = (ViewGroup) findViewById(android.R.id.content);
    final View loadingView = ViewUtils.inflate(contentFrame, R.layout.rip_home_loading);
    final LoadingView loading = (LoadingView) loadingView.findViewById(R.id.loading);
    contentFrame.addView(loadingView);
    loading.show();


    // Caching is turned off so the answer is not served from a cached copy.
    new RippleDataFetcher<OnboardResponse>(
        "http://api.app.example/api/v1/onboard/get.proto", null, OnboardResponse.class)
        .setEnableCache(false).fetch(new DataLoadListener<OnboardResponse>() {
      @Override
      public void onLoadingStart(Op op) {}

      @Override
      public void onLoadingSuccess(Op op, OpData<OnboardResponse> opData) {
        // Takes the first item of the new data; the null checks below cover a null item.
        OnboardResponse response =
            opData.newData.get(0);
        loading.dismiss();
        contentFrame.removeView(loadingView);
        if (response != null) {
          Log.d(TAG, "query shown ? " + response.onboard_status);
        }
        if (response != null && response.onboard_status) {
          RippleApplication.getInstance().getUserPref().setOnboardShown();
        }
        // The config is built only after the preference may have been updated from the server's
        // answer.
        OnboardFragment.Config config = OnboardFragment.buildOnboardConfig(showWelcome);
        if (config.needShow()) {
          loadOnboardFragment(config);
        } else {
          loadContentFragment(true);
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
        if (e != null) {
          e.printStackTrace();
        }
        ExceptionUtil.toastLoadingError(OldHomeActivity.this, e,
            new Snackbar.ActionClickListener() {
              @Override
              public void onActionClick(Snackbar snackbar) {
                // Retrying removes the current loading view first, since the repeated call adds a
                // fresh one.
                loading.dismiss();
                contentFrame.removeView(loadingView);
                queryOnboardShown(showWelcome);
              }
            });
      }
    });
  }

  private void loadContentFragment(boolean foreground) {
    loadContentFragment(null, foreground);
  }

  /**
   * Pops the whole back stack inclusively, which removes the launch and onboarding fragments added
   * with addToBackStack, and clears their fields to match; homeFragment is left to the caller.
   */
  private void clearFragment() {
    Log.d(TAG, "clear all");
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    launchFragment = null;
    onboardFragment = null;
  }

  /**
   * Creates a new home fragment when none exists or the login state changed since last recorded,
   * for example isLogin false while the account is now logged in; otherwise the current fragment
   * stays and params, such as a navigate URI, are not used.
   */
  private void loadContentFragment(Bundle params, boolean foreground) {
    if (isFinishing()) {
      return;
    }

    boolean create;
    Log.d(TAG, "load content %b, %b", isLogin, AccountConfig.isLogin());
    if (homeFragment == null || isLogin != AccountConfig.isLogin()) {
      create = true;
    } else {
      create = false;
    }
    // isLogin is updated after the comparison, so the next call sees no change and reuses the
    // fragment.
    isLogin = AccountConfig.isLogin();
    if (isLogin && !commonPref.everLogin()) {
      commonPref.setEverLogin(true);
    }
    if (create) {
      clearFragment();
      // The second argument is the inverse of foreground; a background fragment is the one started
      // later by contentFragmentStartLoad from the launch callbacks.
      homeFragment = BaseHomeFragment.newInstance(params, foreground ? false : true);
      if (foreground) {
        homeFragment.setForeground();
      }
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, homeFragment).commitAllowingStateLoss();
    }
  }

  private void contentFragmentStartLoad() {
    if (homeFragment != null) {
      homeFragment.startLoad();
    }
  }

  @Override
  public void onBackStackChanged() {
    super.onBackStackChanged();
    BaseFragment fragment = findCurrentFragment();
    if (homeFragment != null && fragment == homeFragment) {
      homeFragment.setUserVisibleHint(true);
    }
  }

  @Override
  public boolean navigateTo(String uriStr) {
    boolean navigated = false;
    if (!TextUtils.isEmpty(uriStr) && HomeFragment.canHandle(uriStr)) {
      if (homeFragment != null) {
        navigated = homeFragment.navigateTo(uriStr);
      } else {
        Bundle bundle = new Bundle();
        bundle.putString("navigate_uri", uriStr);
        loadContentFragment(bundle, true);
        navigated = true;
      }
    }
    return navigated;
  }
}
