/*
 * Shows a login prompt bar with login, register and close controls in a container, on demand. The
 * static show method reuses a bar found by id or inflates a new one, then brings it to the front.
 * showIfExist reveals a hidden bar in the current activity or fragment, and falls back to a login
 * tip dialog. dismiss hides the bar. The show paths act only when RippleConfig.showLoginBottomBar
 * allows it. The instance wires its child buttons in onFinishInflate.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class LoginBottomBar extends RelativeLayout {

  /**
   * Logs a redirect to the sign-in target, then sends the user to login through the navigation
   * service.
   */
  private LoggingClickListener loginClickListener = new LoggingClickListener() {
    @Override
    public boolean doClick(View view) {
      setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, "ripple://account/signin", null);
      NavigationManager navigationManager =
          (NavigationManager)CommonDataContext.getInstance().getServiceManager("navigation");
      navigationManager.navigateToLoginAndHome(view.getContext());
      return true;
    }
  };

  /**
   * Unlike login, registration uses a static NavigationManager call and needs no service lookup.
   */
  private LoggingClickListener registerClickListener = new LoggingClickListener() {
    @Override
    public boolean doClick(View view) {
      setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, "ripple://account/signup", null);
      NavigationManager.navigateToOnboardNotLogin(view.getContext());
      return true;
    }
  };

  public static void show(ViewGroup target) {
    if (RippleConfig.showLoginBottomBar()) {
      // Any descendant with this id counts as the bar, so an existing one is reused. The bar is
      // inflated against target without attaching, which gives it target's layout params, and then
      // added.
      View bar = target.findViewById(R.id.login_bottom_bar);
      if (bar == null) {
        LayoutInflater inflater = LayoutInflater.from(target.getContext());
        bar = inflater.inflate(R.layout.rip_login_bottom_bar, target, false);
        target.addView(bar);
      }
      // bringToFront draws the bar above siblings that were added after it.
      bar.bringToFront();
      bar.setVisibility(VISIBLE);
    }
  }

  public static void showIfExist(Context context, int tipResId) {
    // Contexts that are not a BaseActivity get nothing, not even the dialog.
    if (context instanceof BaseActivity) {
      if (RippleConfig.showLoginBottomBar()) {
        BaseActivity activity = (BaseActivity) context;
        Fragment fragment = activity.findCurrentFragment();
        // The activity is searched first, then the current fragment's view.
        View bar = activity.findViewById(R.id.login_bottom_bar);
        if (bar == null && fragment != null && fragment.getView() != null) {
          View target = fragment.getView();
          bar = target.findViewById(R.id.login_bottom_bar);
        }
        // The tip dialog appears when the bar is missing, already visible, or disabled by config.
        // A tipResId of 0 turns the dialog off.
        if (bar != null && bar.getVisibility() != VISIBLE) {
          bar.setVisibility(VISIBLE);
        } else if (tipResId != 0){
          showLoginTipDialog(context, tipResId);
        }
      } else if (tipResId != 0){
        showLoginTipDialog(context, tipResId);
      }
    }
  }

  public static void dismiss(ViewGroup target) {
    View bar;
    if ((bar = target.findViewById(R.id.login_bottom_bar)) != null) {
      // GONE leaves the bar in the hierarchy, so show and showIfExist can reuse it.
      bar.setVisibility(GONE);
    }
  }

  private static void showLoginTipDialog(final Context context, int tipResId) {
    // The positive button is labelled register and opens onboarding; the negative button is
    // labelled login and opens login.
    new PhoenixAlertDialog.Builder(context).setMessage(tipResId).setTitle(R.string.login_title)
        .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        NavigationManager.navigateToOnboardNotLogin(context);
      }
    }).setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        NavigationManager navigationManager =
            (NavigationManager) CommonDataContext.getInstance()
                .getServiceManager("navigation");
        navigationManager.navigateToLoginAndHome(context);
      }
    }).setHasCloseIcon(true).show();
  }

  public LoginBottomBar(Context context) {
    super(context);
  }

  public LoginBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoginBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The children exist only after inflation. The layout must contain login, register,
    // third_login_area and close, or findViewById returns null and these calls throw.
    findViewById(R.id.login).setOnClickListener(loginClickListener);

    findViewById(R.id.register).setOnClickListener(registerClickListener);

    // The third-party login area shares the login listener.
    findViewById(R.id.third_login_area).setOnClickListener(loginClickListener);

    findViewById(R.id.close).setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        // The bar hides itself through its parent, which must be a ViewGroup, so the bar must
        // already be attached.
        LoginBottomBar.dismiss((ViewGroup) getParent());
        setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.CLOSE, "login_guide_window", null);
        return true;
      }
    });

    // Consume clicks so they don't reach the views underneath
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

}
