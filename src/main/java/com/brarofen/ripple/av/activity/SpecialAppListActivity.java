/*
 * Opens a list of one special collection of apps and hosts it in a SpecialListFragment. The static
 * start overloads pack the collection's alias, title and display details into intent extras.
 * onCreate picks the theme, reads those values back through parseIntent and passes them to the
 * fragment as arguments. A link in the intent's data can supply the alias and title instead, and
 * those take precedence over the extras.
 */
package com.brarofen.ripple.av.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarofen.R;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.fragment.NetworkAsyncLoadFragment;
import com.brarofen.ripple.av.fragment.SpecialListFragment;

import java.util.List;

import internal.ActivityIntentHelper;

public class SpecialAppListActivity extends SwipeBackActivity {

  public static void start(Context context, String title, String alias, String launchFrom) {
    // Passes a null thumb and type 0, so no thumb extra is written and the non-vertical theme is
    // used.
    start(context, title, alias, null, 0, launchFrom);
  }

  public static void start(Context context, String title, String alias, String thumb, int type, String launchFrom) {
    Intent intent = new Intent(context, SpecialAppListActivity.class);
    intent.putExtra("special_alias", alias);
    intent.putExtra("phoenix.intent.extra.TITLE", title);
    // The thumb extra is written only when non-empty, so the receiver reads null for it in that
    // case.
    if (!TextUtils.isEmpty(thumb)) {
      intent.putExtra("special_thumb", thumb);
    }
    intent.putExtra("special_type", type);
    intent.putExtra("launch_from", launchFrom);
    ActivityIntentHelper.launch(context, intent);
  }

  /**
   * Unlike the shorter overload, this one writes every extra without checking, including a null or
   * empty thumb.
   */
  public static void start(Context context, String title, String alias, String thumb, int type,
      String name, String desc, long appsCount, long download, String launchFrom) {
    Intent intent = new Intent(context, SpecialAppListActivity.class);
    intent.putExtra("special_alias", alias);
    intent.putExtra("phoenix.intent.extra.TITLE", title);
    intent.putExtra("special_thumb", thumb);
    intent.putExtra("special_type", type);
    intent.putExtra("special_name", name);
    intent.putExtra("special_desc", desc);
    intent.putExtra("special_apps_count", appsCount);
    intent.putExtra("special_download", download);
    intent.putExtra("launch_from", launchFrom);
    ActivityIntentHelper.launch(context, intent);
  }

  private String specialThumb;
  private String specialName;
  private String specialDesc;
  private long specialAppsCount;
  private long specialDownload;
  private int specialType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // type 1 uses the vertical theme
    if(getIntent().getIntExtra("special_type", 0) == 1) {
      // The type comes straight from the intent because parseIntent has not run yet, and setTheme
      // has to come before super.onCreate and setContentView to take effect.
      setTheme(R.style.Vertical);
    }
    super.onCreate(savedInstanceState);
    ActivityIntentHelper.initialize(this, getIntent());

    setContentView(R.layout.content_frame);
    // This must run before the bundle is built, since every argument below is read from fields
    // that parseIntent fills.
    parseIntent(getIntent());

    NetworkAsyncLoadFragment networkAsyncLoadFragment = new SpecialListFragment();

    Bundle bundle = new Bundle();
    bundle.putString("special_alias", specialAlias);
    bundle.putString("additional_params", additionalParams);
    bundle.putString("special_thumb", specialThumb);
    bundle.putInt("special_type", specialType);
    bundle.putLong("special_apps_count", specialAppsCount);
    bundle.putLong("special_download", specialDownload);
    bundle.putString("special_name", specialName);
    bundle.putString("special_desc", specialDesc);
    bundle.putString("special_title", specialTitle);
    bundle.putString("launch_from", launchFrom);
    networkAsyncLoadFragment.setArguments(bundle);
    // On recreation the fragment manager restores the earlier fragment, so the one built above is
    // only attached on first creation.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.content_frame, networkAsyncLoadFragment).commit();
    }
  }

  private String specialAlias;
  private String specialTitle;
  private String additionalParams;
  private String launchFrom;
  protected void parseIntent(Intent intent) {
    // try get alias from data string
    String dataUrl = intent.getDataString();
    if (!TextUtils.isEmpty(dataUrl)) {
      Uri uri = Uri.parse(dataUrl);
      // Matching and alias extraction use the lowercased link, so the alias comes out lowercase,
      // but the title below is read from the original-case uri and keeps its case.
      String dataString = dataUrl.toLowerCase();
      Uri dataUri = Uri.parse(dataString);
      if (dataString.startsWith("http://apps.market.example/special/") || dataString.startsWith("https://apps.market.example/special/")) {
        List<String> pathSegments = dataUri.getPathSegments();
        // For the web link, path segments such as ["special", "abc"] give the alias "abc", and the
        // first segment must be exactly "special".
        if (pathSegments != null && pathSegments.size() >= 2 && "special".equals(pathSegments.get(0)) && !TextUtils.isEmpty(pathSegments.get(1))) {
          specialAlias = pathSegments.get(1);
        }
      } else if (dataString.startsWith("wdj://special/app")) {
        List<String> pathSegments = dataUri.getPathSegments();
        // With this scheme the host is "special", so a path like "/app/xyz" gives segments ["app",
        // "xyz"] and the alias "xyz", with no check on the first segment.
        if (pathSegments != null && pathSegments.size() >= 2) {
          specialAlias = pathSegments.get(1);
        }

        specialTitle = uri.getQueryParameter("title");
      }
    }

    if(TextUtils.isEmpty(specialAlias)) {
      specialAlias = intent.getStringExtra("special_alias");
    }
    if(TextUtils.isEmpty(specialTitle)) {
      specialTitle = intent.getStringExtra("phoenix.intent.extra.TITLE");
    }

    additionalParams = intent.getStringExtra("additional_params");
    specialType = intent.getIntExtra("special_type", 0);
    specialThumb = intent.getStringExtra("special_thumb");
    specialName = intent.getStringExtra("special_name");
    specialDesc = intent.getStringExtra("special_desc");
    specialAppsCount = intent.getLongExtra("special_apps_count", 0);
    specialDownload = intent.getLongExtra("special_download", 0);
    launchFrom = intent.getStringExtra("launch_from");
  }
}
