/*
 * Drives a follow toggle for an app item: bind decides whether the toggle is shown, subscribes
 * once to the event bus, syncs the followed flag from the follow manager and installs a click
 * handler. A click applies login limits for logged-out users and refuses the host app's own
 * package. It then hands off to tryToTriggerFollow, which updates the follow manager directly,
 * opens third-party authorization, or confirms deauthorization in a dialog. The followed flag is
 * only reassigned in resetFollow, which runs on bind and on each FOLLOW_DATA_CHANGE event, so the
 * view mirrors the manager rather than the click. unbind must pair with bind to drop the
 * subscription.
 */
package com.brarofen.ripple.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.AppAuth;
import com.brarofen.api.proto.Dialog;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple.model.UserData;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.view.TipWindow;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

import de.greenrobot.event.EventBus;

public class FollowActionPresenter extends BasePresenter
{
  private static final String TAG = "FollowActionPresenter";
  /**
   * Cached follow state for the bound app; click handling reads it to choose the action and log
   * entry, so during a click it still holds the pre-click state.
   */
  private boolean followed;
  /**
   * Keeps repeated binds from subscribing this presenter to the event bus more than once; cleared
   * again in unbind.
   */
  private boolean registered;
  /**
   * When false, an already-followed app hides the toggle, so users can follow but not unfollow
   * from this view.
   */
  private boolean supportUnfollow;

  public FollowActionPresenter()
  {
    this(true);
  }

  public FollowActionPresenter(boolean supportUnfollow)
  {
    this.supportUnfollow = supportUnfollow;
    this.registered = false;
  }

  @Override
  protected void bind(Model model)
  {
    // Shown for ripple-capable models, except a FEED_PROVIDER template on a ripple page whose
    // provider disallows follow; a missing or non-ripple page context counts as allowing follow.
    if ((model.supportRipple()) && ((model.getListViewTemplate() != TemplateTypeEnum.TemplateType.FEED_PROVIDER) || (page() == null) || (!(page() instanceof RipplePageContext)) || (((RipplePageContext)page()).isProviderSupportFollow())))
    {
      helper().visible();
      if (!this.registered)
      {
        this.registered = true;
        ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).register(this);
      }
      // Runs before the listener is installed so the first click sees current state; it reads the
      // app detail's package name, so the model needs app detail at this point.
      resetFollow();
      view().setOnClickListener(new LoggingClickListener(model)
      {
        @Override
        public boolean doClick(View view)
        {
          // Without app detail there is no package to act on, so the click is reported as
          // unhandled.
          if (FollowActionPresenter.this.model().getAppDetail() == null)
            return false;
          // Only following is gated for logged-out users; unfollowing an already-followed app
          // skips these checks.
          if ((!AccountConfig.isLogin()) && (!FollowActionPresenter.this.followed))
          {
            setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.PROMOTE_SIGNUP, "add_app", null);
            // One specific package always requires login to follow, independent of the count
            // limit.
            if ("com.instagram.android".equals(FollowActionPresenter.this.model().getPackageName()))
            {
              TipWindow.showLoginTip((ViewGroup)FollowActionPresenter.this.group().view, R.string.login_to_follow_instagram, R.drawable.nux_addmore);
              return true;
            }
            // Logged-out users may follow up to the preference limit: with a limit of 5 and 5
            // already followed, the next attempt shows the login tip instead, and the click still
            // counts as handled.
            if (RippleApplication.getInstance().getFollowManager().getFollowedCount() >= RippleApplication.getInstance().getUserPref().getMaxFollowCountForUnlogin())
            {
              TipWindow.showLoginTip((ViewGroup)FollowActionPresenter.this.group().view, R.string.login_to_follow, R.drawable.nux_addmore);
              return true;
            }
          }
          // The app itself cannot be followed or unfollowed
          if (FollowActionPresenter.this.model().getPackageName().equals(FollowActionPresenter.this.context().getPackageName()))
          {
            Toast.makeText(FollowActionPresenter.this.context(), FollowActionPresenter.this.context().getString(R.string.can_not_unfollow_tip), Toast.LENGTH_SHORT).show();
            return false;
          }
          // Logging below still reads the pre-click flag, so clicking an unfollowed app logs
          // ADD_APP.
          FollowActionPresenter.this.tryToTriggerFollow();
          ViewLogPackage.Action action;
          if (!FollowActionPresenter.this.followed)
            action = ViewLogPackage.Action.ADD_APP;
          else
            action = ViewLogPackage.Action.REMOVE_APP;
          setLogging(view, Logger.Module.BOX, ViewLogPackage.Element.BUTTON, action, FollowActionPresenter.this.model().getAppDetail().package_name, null);
          return true;
        }
      });
      return;
    }
    helper().gone();
  }

  @Override
  public void unbind()
  {
    super.unbind();
    if (this.registered)
    {
      this.registered = false;
      ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).unregister(this);
    }
  }

  /**
   * Without auth, the locally cached follow count is adjusted and the new state is written
   * straight to the follow manager. With auth, following opens third-party authorization without
   * touching the manager here, and unfollowing goes through the deauth dialog when one is
   * supplied, else writes directly.
   */
  private void tryToTriggerFollow()
  {
    AppAuth auth = model().getAppAuth();
    final boolean newFollowed = !this.followed;
    final FollowManager followManager = RippleApplication.getInstance().getFollowManager();
    if (auth == null)
    {
      // The cache entry is created from the model on first use so the count change has an entry to
      // apply to.
      UserData userData = RippleApplication.getInstance().getUserDataCache().get(model().getId());
      if (userData == null)
      {
        userData = new UserData(model());
        RippleApplication.getInstance().getUserDataCache().set(userData);
      }
      // The count moves with the toggle: plus one when following, minus one when unfollowing.
      if (!this.followed)
        userData.incFollowCount();
      else
        userData.decFollowCount();
      followManager.setFollowed(model(), newFollowed);
    }
    else if (newFollowed)
    {
      // Tells the navigation call whether the current context is something other than a detail
      // screen.
      boolean notInDetail = !(context() instanceof DetailActivity);
      ((NavigationManager)CommonDataContext.getInstance().getServiceManager("navigation")).navigateToThirdPartyAuth(context(), model(), auth.auth_url, notInDetail);
    }
    else if (auth.deauth_dialog != null)
    {
      // Confirm with the server-provided dialog before revoking the authorization
      Dialog deauthDialog = auth.deauth_dialog;
      // The negative button has no listener, so cancelling leaves the follow state untouched; only
      // the positive button unfollows.
      new PhoenixAlertDialog.Builder(context()).setTitle(deauthDialog.title).setMessage(deauthDialog.message).setNegativeButton(deauthDialog.negative, null).setPositiveButton(deauthDialog.positive, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int which)
        {
          followManager.setFollowed(FollowActionPresenter.this.model(), newFollowed);
        }
      }).show();
    }
    else
    {
      // Authorized apps without a deauth dialog unfollow immediately.
      followManager.setFollowed(model(), newFollowed);
    }
  }

  /**
   * Re-reads follow state, then refreshes visibility, checked state and label.
   */
  private void resetFollow()
  {
    this.followed = isFollowed();
    Log.d("FollowActionPresenter", "followed %s %s", new Object[] { model().getAppDetail().package_name, Boolean.valueOf(this.followed) });
    // Followed with supportUnfollow false hides the toggle; every other combination shows it.
    if ((this.followed) && (!this.supportUnfollow))
      helper().gone();
    else
      helper().visible();
    renderView();
  }

  /**
   * Overridable so subclasses can report a different state; the default asks the follow manager by
   * package name.
   */
  protected boolean isFollowed()
  {
    return RippleApplication.getInstance().getFollowManager().has(model().getAppDetail().package_name);
  }

  /**
   * Invoked by EventBus on the main thread; every FOLLOW_DATA_CHANGE triggers a refresh, whichever
   * app changed.
   */
  public void onEventMainThread(EventBusManager.Event event)
  {
    if (event.type == EventBusManager.Type.FOLLOW_DATA_CHANGE)
      resetFollow();
  }

  /**
   * For auth-backed apps the label is the deauth text when followed and the auth text otherwise,
   * each falling back to a default string when empty; apps without auth keep their existing label.
   */
  private void renderView()
  {
    helper().checked(this.followed);
    AppAuth auth = model().getAppAuth();
    if (auth != null)
    {
      if (this.followed)
      {
        String deauthText = context().getString(R.string.deauth_default);
        if (!TextUtils.isEmpty(auth.deauth_text))
          deauthText = auth.deauth_text;
        helper().text(deauthText);
        return;
      }
      String authText = context().getString(R.string.auth_default);
      if (!TextUtils.isEmpty(auth.auth_text))
        authText = auth.auth_text;
      helper().text(authText);
    }
  }
}
