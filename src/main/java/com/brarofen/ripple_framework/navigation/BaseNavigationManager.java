package com.brarofen.ripple_framework.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ShareContentTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;

/**
 * The navigation service the framework's views talk to; the app's own manager fills in where each
 * page goes.
 */
public abstract class BaseNavigationManager implements INavigationManager {

  private static final String EXTRA_LAUNCH_FROM = "launch_from";

  public void navigateTo(Context context, String intent, String url, Class<?> listActivity) {
    navigateTo(context, intent, url, null, listActivity);
  }

  /**
   * Opens the intent in this app; when the app takes no such intent, the list activity shows the
   * page the url gives. The tag says where the navigation came from.
   */
  public void navigateTo(Context context, String intent, String url, String fromTag,
      Class<?> listActivity) {
    if (!TextUtils.isEmpty(intent)) {
      Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent));
      viewIntent.setPackage(context.getPackageName());
      if (fromTag != null) {
        viewIntent.putExtra(EXTRA_LAUNCH_FROM, fromTag);
      }
      if (navigateTo(context, viewIntent)) {
        return;
      }
    }
    if (!TextUtils.isEmpty(url) && listActivity != null) {
      Intent listIntent = new Intent(context, listActivity);
      listIntent.putExtra("page_api_url", url);
      listIntent.putExtra("page_intent_uri", intent);
      if (fromTag != null) {
        listIntent.putExtra(EXTRA_LAUNCH_FROM, fromTag);
      }
      navigateTo(context, listIntent);
    }
  }

  /**
   * Starts the intent's activity; false when no activity takes it.
   */
  @Override
  public boolean navigateTo(Context context, Intent intent) {
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /**
   * Opens the action's intent in the given app, in a new task if asked; when that app takes no
   * such intent, the action is followed as usual.
   */
  public void navigateToApp(Context context, Action action, String packageName, boolean newTask) {
    if (!TextUtils.isEmpty(action.intent)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.intent));
      intent.setPackage(packageName);
      if (newTask) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (navigateTo(context, intent)) {
        return;
      }
    }
    navigateTo(context, action);
  }

  /**
   * Shows the tab of the list whose action has this intent; false when none has.
   */
  public abstract boolean selectTab(String intent, ViewPager viewPager, DataList<Model> tabs);

  public abstract void navigateToShareItem(Context context,
      ShareContentTypeEnum.ShareContentType type, Model model, String ugcText);
}
