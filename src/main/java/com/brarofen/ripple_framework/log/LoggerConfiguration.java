/*
 * Supplies BaseLogConfiguration with client identity and launch context. Product, profile,
 * observer and an optional udid are fixed at construction. Channels and account fields are read
 * from config classes on every call, with empty account strings turned into null. getLaunchSource
 * works out how the app was started from the launching Intent.
 */
package com.brarofen.ripple_framework.log;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

import com.brarofen.account.AccountConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.toolkit.BaseLogConfiguration;
import com.brarofen.ripple_framework.Config;
import com.brarofen.udid.UDIDUtil;

public class LoggerConfiguration extends BaseLogConfiguration {
  private ClientPackage.Product product;
  private String profile;
  private String udid;
  private LogReporter.Observer observer;

  public LoggerConfiguration(ClientPackage.Product product, String profile,LogReporter.Observer observer, String udid) {
    this.product = product;
    this.profile = profile;
    this.observer = observer;
    this.udid = udid;
  }

  @Override
  protected String getUDID() {
    // An empty or null udid falls back to UDIDUtil, which reads it from the global app context on
    // each call.
    return TextUtils.isEmpty(udid) ? UDIDUtil.getUDID(GlobalConfig.getAppContext()) : udid;
  }

  @Override
  protected ClientPackage.Product getProduct() {
    return product;
  }

  @Override
  public String getProfileName() {
    return profile;
  }

  @Override
  protected String getFirstSource() {
    return Config.getFirstChannel();
  }

  @Override
  protected String getLastSource() {
    return Config.getLastChannel();
  }

  @Override
  protected String getUID() {
    // Empty strings are returned as null so the field is left unset rather than logged as "";
    // telephone and email follow the same rule.
    String uid = AccountConfig.getWDJUid();
    return TextUtils.isEmpty(uid) ? null : uid;
  }

  @Override
  protected String getTelephone() {
    String phone = AccountConfig.getWDJLastSavedTelephone();
    return TextUtils.isEmpty(phone) ? null : phone;
  }

  @Override
  protected String getEmail() {
    String email = AccountConfig.getWDJLastSavedEmail();
    return TextUtils.isEmpty(email) ? null : email;
  }

  @Override
  public LaunchSourcePackage getLaunchSource(Intent intent) {
    LaunchSourcePackage.Builder launchSourcePackageBuilder =
        new LaunchSourcePackage.Builder();
    if (intent == null) {
      return launchSourcePackageBuilder.source(LaunchSourcePackage.Source.UNKNOWN).build();
    }

    String source = intent.getStringExtra("launch_from");

    if (source != null) {
      LaunchSourcePackage.Source launchSource = null;
      try {
        // Locale.US keeps upper-casing independent of the device language; valueOf throws for
        // names with no constant, which leaves launchSource null.
        launchSource = LaunchSourcePackage.Source.valueOf(source.toUpperCase(Locale.US));
      } catch (Exception ignore) {
      }

      if (launchSource != null) {
        launchSourcePackageBuilder.source(launchSource);
      } else {
        launchSourcePackageBuilder.source(LaunchSourcePackage.Source.UNKNOWN);
      }
      // The keyword is added only when the source extra is present, even if that source resolved
      // to UNKNOWN.
      launchSourcePackageBuilder.keyword(intent.getStringExtra("launch_keyword"));
      return launchSourcePackageBuilder.build();
    }

    else if (Intent.ACTION_MAIN.equals(intent.getAction()))
      return launchSourcePackageBuilder.source(LaunchSourcePackage.Source.WELCOME).build();
    else
      return launchSourcePackageBuilder.source(LaunchSourcePackage.Source.UNKNOWN).build();
  }

  @Override
  public LogReporter.Observer getLogReporterObserver() {
    return observer;
  }

  /**
   * Values for the "launch_from" extra; getLaunchSource upper-cases them, so each resolves only if
   * Source has a constant of that upper-cased name, and otherwise it is logged as UNKNOWN.
   */
  public static class LaunchSource {
    public static final String WELCOME = "welcome";
    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_DOWNLOAD = "notification_download";
    @Deprecated
    public static final String NOTIFICATION_APP = "notification_app";
    public static final String NOTIFICATION_PUSH = "notification_push";
    @Deprecated
    public static final String NOTIFICATION_PUSH_APP = "notification_push_app";
    public static final String NOTIFICATION_SELF_UPGRADE = "notification_self_upgrade";
    public static final String WIDGET = "widget";
    public static final String GAME_LAUNCHER = "game_launcher";
    public static final String SHORTCUT = "shortcut";
    public static final String MARKET = "market";
    public static final String START = "start";
    public static final String UNKNOWN= "unknown";
  }

  /**
   * Values for the "launch_keyword" extra, passed through unchanged as the keyword.
   */
  public static class LaunchKeyword {
    public static final String APP_SUPPORT_LAUNCHER = "app_support_launcher";
    public static final String GAME_LAUNCHER = "game_launcher";
    public static final String ONLINE_GAME = "online_game";
    public static final String GAME = "game";
    public static final String WELCOME = "welcome";
    public static final String APP = "app";
    public static final String VIDEO = "video";
    public static final String EBOOK = "ebook";
    public static final String MUSIC = "music";
    public static final String WALLPAPER = "wallpaper";
    public static final String IMPORTANT_APP_UPGRADE = "important_app_upgrade";
    public static final String NORMAL_APP_UPGRADE = "normal_app_upgrade";
    public static final String CONFIG_LANDING_PAGE = "config_landing_page";
  }
}
