package com.brarofen.ripple.presenter.factory;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.campaign.CampaignActivity;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.presenter.AppDetailMetaPresenter;
import com.brarofen.ripple.presenter.DeleteDownloadPresenter;
import com.brarofen.ripple.presenter.FavoritePresenter;
import com.brarofen.ripple.presenter.FollowActionPresenter;
import com.brarofen.ripple.presenter.ForceFollowPresenter;
import com.brarofen.ripple.presenter.PlatformDescriptionPresenter;
import com.brarofen.ripple.presenter.PlatformPresenter;
import com.brarofen.ripple.presenter.SharePresenter;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.AppButtonPresenter;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.presenter.CardPresenterFactory;
import com.brarofen.ripple_framework.presenter.CommonPresenter;
import com.brarofen.ripple_framework.presenter.CoverPresenter;
import com.brarofen.ripple_framework.util.SystemBarTintManager;
import com.brarofen.ripple_framework.view.ToolbarMenuThemeBinder;

public class DetailPresenterFactory {

  /**
   * Private so the class is used only through its static factories.
   */
  private DetailPresenterFactory() {
  }

  /**
   * The three presenters are added without a view id; the toolbar theme presenter gets the BLACK
   * theme.
   */
  public static CardPresenter createActionBarPresenter(final ViewGroup view) {
    return new CardPresenter(view).add(new SharePresenter())
        .add(new FavoritePresenter())
            .add(new CardPresenterFactory.ToolbarThemePresenter(ToolbarMenuThemeBinder.Theme.BLACK));
  }

  /**
   * The hideAppButton value is read each time this factory runs, so a tree built earlier keeps the
   * value of that moment; supportUnfollow goes only to the follow presenter.
   */
  public static CardPresenter createAppDetailMetaPresenter(final ViewGroup view, boolean supportUnfollow) {
    return new CardPresenter(view).add(R.id.icon, new CommonPresenter())
        .add(R.id.title, new CommonPresenter())
        .add(R.id.top_back, new BackPresenter()).add(R.id.summary, new TagPresenter())
        .add(R.id.ios_only, new PlatformPresenter())
        .add(R.id.ios_only_description, new PlatformDescriptionPresenter())
        .add(R.id.app_meta_title, new AppDetailMetaPresenter())
        .add(R.id.main_button, new AppButtonPresenter(RippleConfig.hideAppButton(), true))
        .add(R.id.close_download, new DeleteDownloadPresenter())
        .add(R.id.follow, new FollowActionPresenter(supportUnfollow))
        .add(R.id.copyright, new CopyrightPresenter())
        .add(R.id.five_entry, new DetailEntryPresenter());
  }

  public static CardPresenter createAppDetailHeaderPresenter(final ViewGroup view) {
    // Always requests unfollow support, and the anonymous presenter is added after all the meta
    // presenters.
    return createAppDetailMetaPresenter(view, true).add(R.id.toolbar_margin, new ToolbarMarginPresenter())
            .add(new BasePresenter() {
              @Override
              protected void bind(Model model) {
                // Both branches set the margin and the divider visibility, so rebinding with a
                // different model replaces earlier values; without ripple support the icon sits
                // 150dp down and the divider is gone, otherwise 20dp with the divider shown.
                if (!model.supportRipple()) {
                  ((ViewGroup.MarginLayoutParams) helper().id(R.id.icon).getView().getLayoutParams()).topMargin = AQuery.Utility
                          .dip2pixel(RippleApplication.getInstance(), 150.0F);
                  helper().id(R.id.divider).gone();
                } else {
                  ((ViewGroup.MarginLayoutParams) helper().id(R.id.icon).getView().getLayoutParams()).topMargin = AQuery.Utility
                          .dip2pixel(RippleApplication.getInstance(), 20.0F);
                  helper().id(R.id.divider).visible();
                }
              }
            });
  }

  /**
   * Unlike the other trees, this one is given the PageContext; the cover uses the framework
   * CoverPresenter with false.
   */
  public static CardPresenter createAppDetailBindPresenter(final ViewGroup view,
      PageContext pageContext) {
    return new CardPresenter(view, pageContext).add(R.id.title, new CommonPresenter())
        .add(R.id.summary, new TagPresenter()).add(R.id.description, new CommonPresenter())
        .add(R.id.icon, new CommonPresenter()).add(R.id.cover, new CoverPresenter(false))
        .add(R.id.top_back, new BackPresenter())
        .add(R.id.action, new ForceFollowPresenter())
        .add(R.id.toolbar_margin, new ToolbarMarginPresenter());
  }

  private static class TagPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
      // Only MEDIA_PRESS prefixes an "@" handle from the package name's last segment:
      // "com.foo.bar" with tagline "News" gives "@bar News".
      if (model.getAppPlatform() == AppDetail.AppPlatform.MEDIA_PRESS) {
        StringBuilder sb = new StringBuilder();
        String pn = model.getAppDetail().package_name;
        if (pn != null) {
          int index = pn.lastIndexOf(".");
          // A trailing dot makes index + 1 equal the length, so "com.foo." is kept whole as
          // "@com.foo."; with no dot index is -1 and the whole name is used.
          if (index >= 0 && index + 1 < pn.length()) {
            sb.append("@").append(pn.substring(index + 1));
          } else {
            sb.append("@").append(pn);
          }
        }
        if (model.getAppDetail().tagline != null) {
          // The space goes in only after a handle, so a null package gives just the tagline, and
          // both null give an empty string.
          if (sb.length() > 0) {
            sb.append(" ");
          }
          sb.append(model.getAppDetail().tagline);
        }
        helper().text(sb.toString());
      } else {
        // Other platforms show the tagline unchanged, null included.
        helper().text(model.getAppDetail().tagline);
      }
    }

  }

  public static class BackPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {

      // The listener casts the view's context to Activity, so this presenter needs a view hosted
      // directly in an Activity.
      view().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((Activity)view().getContext()).onBackPressed();
        }
      });
    }

  }

  public static class CopyrightPresenter extends BasePresenter {

    private static final String COPYRIGHT_URL =
        "http://help.example/help/?do=tousu";

    @Override
    protected void bind(Model model) {

      // LinkMovementMethod is what routes touches on the text to the ClickableSpan; without it the
      // link does not respond.
      helper().getTextView()
          .setMovementMethod(LinkMovementMethod.getInstance());

      SpannableString spannableString =
          new SpannableString(RippleApplication.getInstance().getString(R.string.feed_copyright));

      // the last four characters of the text act as the link
      final int clickStartIndex = spannableString.length() - 4;
      final int clickEndIndex = spannableString.length();

      ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View widget) {
          ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
              "navigation")).navigateToCampaign(widget.getContext(),
              COPYRIGHT_URL, new CampaignActivity.CampaignConfig());
        }
      };
      spannableString.setSpan(clickableSpan, clickStartIndex, clickEndIndex,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      // The color comes from a separate span because the no-underline span skips the default link
      // styling.
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(RippleApplication.getInstance()
          .getResources().getColor(R.color.ripple_primary));
      spannableString.setSpan(colorSpan, clickStartIndex, clickEndIndex,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      helper().text(spannableString);

    }

    /**
     * updateDrawState does not call the ClickableSpan version, so neither the link color nor the
     * underline is applied here.
     */
    public static abstract class NoUnderlineClickableSpan extends ClickableSpan {

      @Override
      public void updateDrawState(TextPaint ds) {
        // do not set span underline
        ds.setUnderlineText(false);
      }

    }

  }

  private static class ToolbarMarginPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
      // The context must be a BaseActivity; the manager may be null.
      SystemBarTintManager manager = ((BaseActivity) context()).getSystemBarTintManager();

      helper().id(R.id.toolbar_margin).background(R.color.transparent);

      // With a manager, the spacer height is set to the status bar height, but the spacer is only
      // ever made visible here, never hidden, so otherwise it keeps its layout visibility.
      if (manager != null) {
        helper().id(R.id.toolbar_margin).height(manager.getConfig().getStatusBarHeight(), false);
        if (manager.isStatusBarAvailable()) {
          helper().id(R.id.toolbar_margin).visible();
        }
      }

    }
  }

  private static class DetailEntryPresenter extends BasePresenter {

    @Override
    protected void bind(final Model model) {
      // Hidden for IOS and MEDIA_PRESS apps, one fixed package, or when the app button is hidden;
      // the equals call needs a non-null package name whenever the platform checks do not already
      // match.
      if (model.getAppDetail().app_platform == AppDetail.AppPlatform.IOS
          || model.getAppDetail().app_platform == AppDetail.AppPlatform.MEDIA_PRESS
          || model.getAppDetail().package_name.equals("com.brarofen.phoenix2")
          || RippleConfig.hideAppButton()) {
        view().setVisibility(View.GONE);
      } else {
        view().setVisibility(View.VISIBLE);
        // The click opens the detail page for this package and then logs a UI button redirect
        // tagged "five_detail" on the clicked view; returning true reports it as handled.
        view().setOnClickListener(new LoggingClickListener() {
          @Override
          public boolean doClick(View view) {
            ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
                "navigation")).navigateToWandoujiaDetail(
                view.getContext(), model.getAppDetail().package_name);
            CommonDataContext.getInstance()
                .getLogger()
                .bindViewTagTo(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
                    ViewLogPackage.Action.REDIRECT, "five_detail", null).logClick(view);
            return true;
          }
        });
      }
    }
  }

}
