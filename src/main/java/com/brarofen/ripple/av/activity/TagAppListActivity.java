/*
 * Opens a list of apps for one tag and hosts it in a TagAppListFragment. The tag name comes from a
 * custom-scheme link in the intent data or from an extra. When no name is found, the activity
 * finishes without adding a fragment.
 */
package com.brarofen.ripple.av.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarofen.R;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.fragment.TagAppListFragment;

import java.util.List;

import internal.ActivityIntentHelper;

public class TagAppListActivity extends SwipeBackActivity {

  private String tagName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityIntentHelper.initialize(this, getIntent());

    setContentView(R.layout.content_frame);
    parseIntent(getIntent());

    if (TextUtils.isEmpty(tagName)) {
      finish();
      return;
    }

    TagAppListFragment tagAppListAsyncLoadFragment = new TagAppListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("argument_tag", tagName);
    tagAppListAsyncLoadFragment.setArguments(bundle);
    // This uses replace rather than add, so on recreation a fresh fragment takes the place of the
    // restored one.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tagAppListAsyncLoadFragment).commit();
  }

  private void parseIntent(Intent intent) {
    String dataString = intent.getDataString();
    // The extra is only read when the link does not match, so a matching link with fewer than two
    // path segments leaves the tag null and the activity finishes.
    if (dataString != null && dataString.toLowerCase().startsWith("wdj://category/app")) {
      Uri dataUri = Uri.parse(dataString.toLowerCase());
      List<String> pathSegments = dataUri.getPathSegments();
      if (pathSegments != null  && pathSegments.size() >= 2) {
        // The second path segment of the lowercased link is used, so a path like "/app/games"
        // yields "games".
        tagName = pathSegments.get(1);
      }
    } else {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        tagName = bundle.getString("phoenix.intent.extra.TAG_NAME");
      }
    }
  }

}
