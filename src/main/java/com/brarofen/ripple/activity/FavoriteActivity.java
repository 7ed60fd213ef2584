package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.R;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.fragment.NeedLoginFragment;
import com.brarofen.ripple.model.processor.FavorFeedDataProcessor;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.RippleApiList;

/**
 * The user's favourites, each under its provider; a logged-out user is asked to log in.
 */
public class FavoriteActivity extends BaseActivity {

  private static final String FAVORITE_URI = "ripple://favorite";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.favorite);
    // The page finds the list it shows, kept here under its id (its url).
    addList(new RippleApiList(Urls.URL_FAVOR_LIST, new FavorFeedDataProcessor()));
    if (savedInstanceState == null) {
      NeedLoginFragment fragment = new NeedLoginFragment();
      fragment.setArguments(ListFragment.newBundle(FAVORITE_URI, Urls.URL_FAVOR_LIST));
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, fragment)
          .commit();
    }
  }
}
