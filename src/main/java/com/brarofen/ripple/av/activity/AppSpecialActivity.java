package com.brarofen.ripple.av.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.brarofen.R;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.fragment.AppSpecialListFragment;

import java.util.List;

import internal.ActivityIntentHelper;

public class AppSpecialActivity extends SwipeBackActivity {

  private AppSpecialListFragment.Type selectedType;

  public static void start(Context context, AppSpecialListFragment.Type type) {
    Intent intent = new Intent(context, AppSpecialActivity.class);
    // The enum's name is stored as a String and turned back into the constant by valueOf in
    // parseIntent.
    intent.putExtra("argument_type", type.name());
    ActivityIntentHelper.launch(context, intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityIntentHelper.initialize(this, getIntent());
    setContentView(R.layout.aa_base_activity);
    parseIntent(getIntent());
    showFragment();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    parseIntent(intent);
    showFragment();
  }

  private void parseIntent(Intent intent) {
    if (null != intent) {
      String data = intent.getDataString();
      if (null != data && data.toLowerCase().startsWith("wdj://special_collection")) {
        List<String> pathSegments = Uri.parse(data.toLowerCase()).getPathSegments();
        if (!CollectionUtils.isEmpty(pathSegments)) {
          // A segment starting with neither prefix leaves selectedType unchanged: null on first
          // creation, the previous type on a new intent.
          if (pathSegments.get(0).startsWith("app")) {
            selectedType = AppSpecialListFragment.Type.APP;
          } else if (pathSegments.get(0).startsWith("game")) {
            selectedType = AppSpecialListFragment.Type.GAME;
          }
        }

      } else {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a Type constant, and
        // NullPointerException when the extra is missing.
        selectedType = AppSpecialListFragment.Type.valueOf(intent.getStringExtra("argument_type"));
      }
    }
  }

  private void showFragment() {
    // With a null type no title is set and the fragment gets a null argument.
    if (selectedType == AppSpecialListFragment.Type.APP) {
      setTitle(getString(R.string.category_app_special));
    } else if (selectedType == AppSpecialListFragment.Type.GAME) {
      setTitle(getString(R.string.category_game_special));
    }

    AppSpecialListFragment appSpecialListFragment = new AppSpecialListFragment();
    Bundle argument = new Bundle();
    argument.putSerializable("argument_type", selectedType);
    appSpecialListFragment.setArguments(argument);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // replace swaps out the fragment from an earlier intent, so only one list is shown at a time.
    transaction.replace(R.id.fragment_layout, appSpecialListFragment);
    transaction.commit();
  }

}
