package com.brarofen.ripple_framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brarofen.logv3.toolkit.BaseLogFragmentInterface;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.Themable;
import com.brarofen.ripple_framework.theme.ThemableContainer;
import com.brarofen.ripple_framework.util.SystemBarTintManager;

/**
 * The base of the app's pages. Its view takes the theme's colours, keeps the touches that fall on
 * it (so they don't reach a page below), and, once bound to a page URI, logs the page shown.
 */
public class BaseFragment extends Fragment
    implements BaseLogFragmentInterface, ThemableContainer, Themable {

  private boolean pageUriInitialized;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (shouldInterceptView(view)) {
      view.setClickable(true);
    }
    applyTheme();
    pageUriInitialized = initializePageUri(view);
    if (pageUriInitialized) {
      pageLoaded();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof BaseActivity) {
      SystemBarTintManager tintManager = ((BaseActivity) getActivity()).getSystemBarTintManager();
      if (tintManager != null) {
        tintManager.setStatusBarTintEnabled(isSystemBarEnabled());
      }
    }
  }

  /**
   * Whether the page's view keeps the touches on it; a page laid over another does.
   */
  protected boolean shouldInterceptView(View view) {
    return true;
  }

  /**
   * Binds the view to its page URI for the log; returns whether it did.
   */
  protected boolean initializePageUri(View view) {
    return false;
  }

  /**
   * Logs that the page is shown, when the view is bound to its page URI.
   */
  protected void pageLoaded() {
    if (pageUriInitialized && getView() != null) {
      CommonDataContext.getInstance().getLogger().logPageShow(getView());
    }
  }

  /**
   * Handles the back key; returns whether it did.
   */
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Whether the status bar is tinted while this page is shown.
   */
  protected boolean isSystemBarEnabled() {
    return false;
  }

  @Override
  public View getPageView() {
    return getView();
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return new ColorThemePresenter();
  }

  @Override
  public void applyTheme() {
    if (getView() != null) {
      getThemePresenter().applyTheme(getView());
    }
  }
}
