/*
 * Handles view and main intents: it logs an open event for the notification module, may start the
 * home activity with the same extras and data, routes the URI to a target screen, and then
 * finishes at once. Ripple-scheme links are matched by host and path-segment count, web links by
 * host and first segment. If neither matches, a tab list is opened when the intent carries a page
 * API URL and a page intent URI. The activity shows no content of its own.
 */
package com.brarofen.ripple.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.navigation.PageNavigation;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;

import java.util.List;

public class RedirectActivity extends Activity implements PageNavigation {

  public static final String EXTRA_LAUNCH_FROM = "launch_from";
  public static final String EXTRA_LAUNCH_KEYWORD = "launch_keyword";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
    this.finish();
  }

  private void handleIntent(Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) {
      CommonDataContext.getInstance().getLogger().logViewTask(Logger.Module.NOTIFICATION,
          ViewLogPackage.Action.OPEN, null, null);
      // Home is started only when this activity is alone in its task or the clear-task flag is
      // set, and it receives the same extras and data.
      if (isTaskRoot() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
        Intent launchHomeIntent = new Intent(this, HomeActivity.class);
        launchHomeIntent.setAction(Intent.ACTION_VIEW);
        Bundle extras = intent.getExtras();
        if (extras != null) {
          launchHomeIntent.putExtras(extras);
        }
        if (intent.getData() != null) {
          launchHomeIntent.setData(intent.getData());
        }
        startActivity(launchHomeIntent);
      }
      navigateTo(intent.getData());
    }
  }

  @Override
  public boolean navigateTo(String uriStr) {
    boolean navigated;
    try {
      navigated = navigateTo(Uri.parse(uriStr));
    } catch (Exception e) {
      if (e != null) {
        e.printStackTrace();
      }
      navigated = false;
    }
    return navigated;
  }

  private boolean navigateTo(Uri uri) {
    boolean navigated = false;
    if (uri != null) {
      String host = uri.getHost();
      String scheme = uri.getScheme();
      List<String> pathSegments = uri.getPathSegments();
      // len stays 0 when the segment list is null, and lastFirst holds the first segment or null.
      int len = 0;
      if (pathSegments != null) {
        len = pathSegments.size();
      }
      String lastFirst = null;
      if (pathSegments != null && pathSegments.size() >= 1) {
        lastFirst = pathSegments.get(0);
      }
      if ("ripple".equals(scheme)) {
        if (len == 1 && ("apps".equals(host) || "items".equals(host))) {
          toDetail(uri);
          navigated = true;
        } else if (len == 0 && "feedback".equals(host)) {
          toFeedback(uri);
          navigated = true;
        } else if (len == 1 && "search".equals(host)) {
          toSearch(uri);
          navigated = true;
        } else if ("newapps".equals(host)
            || ("apps".equals(host) && len == 2 && "section".equals(lastFirst)
                && "mediaPress".equalsIgnoreCase(pathSegments.get(1)))) {
          // 新应用页
          toNewApps();
          navigated = true;
        } else if ("box".equals(host) && "offlined".equals(lastFirst)) {
          NavigationManager navigationManager =
              (NavigationManager) CommonDataContext.getInstance().getServiceManager(
                  "navigation");
          navigationManager.navigateToOffline(CommonDataContext.getInstance().getContext());
        }
      }
      // Checked on its own after the ripple branch; a URI has one scheme, so at most one of the
      // two can match.
      if (("http".equals(scheme) || "https".equals(scheme)) && len == 2
          && ("www.brarofen.com".equals(host) || "brarofen.com".equals(host))
          && ("apps".equals(lastFirst) || "items".equals(lastFirst))) {
        toDetail(uri);
        navigated = true;
      }
      // Fallback when nothing matched: all extras of the incoming intent are copied to the tab
      // list screen.
      if (!navigated && getIntent().hasExtra("page_api_url")
          && getIntent().hasExtra("page_intent_uri")) {
        // launch tab list
        Intent tabListIntent = new Intent(this, TabListActivity.class);
        tabListIntent.putExtras(getIntent().getExtras());
        startActivity(tabListIntent);
        navigated = true;
      }
    }
    return navigated;
  }

  /**
   * Any failure to start the detail screen is printed and swallowed, while the caller still
   * reports success.
   */
  private void toDetail(Uri uri) {
    try {
      Intent detailIntent = new Intent(this, DetailActivity.class);
      detailIntent.setAction(Intent.ACTION_VIEW);
      detailIntent.setData(uri);
      startActivity(detailIntent);
    } catch (Exception e) {
      if (e != null) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the type query parameter as a FeedbackFragment.Type constant name, which valueOf matches
   * exactly, including case.
   */
  private void toFeedback(Uri uri) {
    NavigationManager navigationManager =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation");
    // A missing or unknown type opens nothing.
    // Only SEARCH and GENERAL open feedback.
    FeedbackFragment.Type type;
    try {
      type = FeedbackFragment.Type.valueOf(uri.getQueryParameter("type"));
    } catch (Exception e) {
      if (e != null) {
        e.printStackTrace();
      }
      return;
    }
    if (type == FeedbackFragment.Type.SEARCH || type == FeedbackFragment.Type.GENERAL) {
      navigationManager.navigateToFeedback(this, type);
    }
  }

  private void toSearch(Uri uri) {
    String keyword = uri.getLastPathSegment();
    String intentUri = getIntent().getStringExtra("page_intent_uri");
    String apiUrl = getIntent().getStringExtra("page_api_url");
    NavigationManager navigationManager =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation");
    navigationManager.navigateToSearchResult(this, keyword, intentUri, apiUrl);
  }

  private void toNewApps() {
    NavigationManager navigationManager =
        (NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation");
    navigationManager.navigateToNewApps(this);
  }

}
