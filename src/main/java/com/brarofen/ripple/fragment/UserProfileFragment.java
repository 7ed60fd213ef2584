/*
 * Shows the account's avatar, nick and a login or logout label. Taps on the favourite, offline,
 * settings and login buttons go through the "navigation" service, and each is logged as an account
 * redirect. The fragment listens to the account manager from onCreate to onDestroy. Every login,
 * register or logout success refreshes the shown account through showAccount, and a failure
 * changes nothing.
 */
package com.brarofen.ripple.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The user's page: avatar and nick of the account, the favourites, the offline content and the
 * settings, and logging in or out.
 */
public class UserProfileFragment extends BaseFragment implements IAccountListener {

  private SimpleDraweeView avatarView;
  private TextView nickView;
  private TextView loginView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration spans the whole fragment life, not just the view's, so account callbacks can
    // arrive while no view exists. showAccount checks for that case.
    RippleApplication.getInstance().getWdjAccountManager().addAccountListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RippleApplication.getInstance().getWdjAccountManager().removeListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_fragment_user_profile, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.profile_title);
    // The navigation icon closes the whole activity, not only this fragment.
    toolbar.setNavigationIcon(R.drawable.cancel_black);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
    nickView = (TextView) view.findViewById(R.id.nick);
    loginView = (TextView) view.findViewById(R.id.login);

    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        // The service is looked up by its "navigation" key on every click and cast to
        // NavigationManager.
        NavigationManager nm =
            (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        String element;
        switch (v.getId()) {
          case R.id.favorite:
            nm.navigateToFavorite(getActivity());
            element = "favorite";
            break;
          case R.id.offline:
            nm.navigateToOffline(getActivity());
            element = "offline";
            break;
          case R.id.settings:
            nm.navigateToSettings(getActivity());
            element = "settings";
            break;
          case R.id.login:
            // The same button logs out when a user is logged in and opens login otherwise. Its
            // label changes only when showAccount runs again, through the account callbacks.
            if (AccountConfig.isLogin()) {
              RippleApplication.getInstance().logout();
              element = "logout";
            } else {
              nm.navigateToLogin(getActivity());
              element = "login";
            }
            break;
          // Views other than the four registered buttons return false, and nothing is logged for
          // them.
          default:
            return false;
        }
        // The element names the action actually taken. For example, a tap on the login button
        // while logged in is logged as "logout".
        setLogging(v, Logger.Module.ACCOUNT, ViewLogPackage.Element.BUTTON,
            ViewLogPackage.Action.REDIRECT, element, null);
        return true;
      }
    };
    // One shared listener serves all four buttons and tells them apart by view id.
    for (int id : new int[] {R.id.favorite, R.id.offline, R.id.settings, R.id.login}) {
      view.findViewById(id).setOnClickListener(clickListener);
    }
    super.onViewCreated(view, savedInstanceState);
    // Fills the views with the account state as it is when the view is created; later changes come
    // through the callbacks.
    showAccount();
  }

  private void showAccount() {
    // Account callbacks can run before the view exists or after it is destroyed, and then the view
    // fields must not be touched.
    if (getView() == null) {
      return;
    }
    boolean login = AccountConfig.isLogin();
    String avatar = AccountConfig.getWDJAvatar();
    // A null uri clears the avatar, so after logout, or when no avatar is set, the previous image
    // does not stay on screen.
    if (login && !TextUtils.isEmpty(avatar)) {
      avatarView.setImageURI(Uri.parse(avatar));
    } else {
      avatarView.setImageURI(null);
    }
    // A logged-out user sees the not_login text in place of a nick.
    nickView.setText(login ? AccountConfig.getWDJNickName() : getString(R.string.not_login));
    loginView.setText(login ? R.string.logout : R.string.login);
  }

  @Override
  protected boolean initializePageUri(View view) {
    CommonDataContext.getInstance().getLogger().bindToPage(view, "ripple://me");
    return true;
  }

  @Override
  public void onLoginSuccess(AccountBean accountBean, LoginType loginType) {
    showAccount();
  }

  @Override
  public void onRegisterSuccess(AccountBean accountBean) {
    showAccount();
  }

  @Override
  public void onLogoutSuccess(boolean authExpired) {
    showAccount();
  }

  /**
   * A failed account action leaves the shown account as it was.
   */
  @Override
  public void onFailure(WandouResponse response) {
  }
}
