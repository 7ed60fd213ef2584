package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.model.SectionDetailProcessor;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

/**
 * All the items of a section, its apps shown as apps to follow, titled with the section.
 */
public class SectionDetailActivity extends BaseActivity {

  public static final String EXTRA_PAGE_API_URL = "page_api_url";
  public static final String EXTRA_PAGE_INTENT_URI = "page_intent_uri";
  public static final String EXTRA_MODEL = "model";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = getIntent().getStringExtra(EXTRA_PAGE_API_URL);
    if (url == null) {
      finish();
      return;
    }
    // The page finds the list it shows, kept here under its id (its url).
    addList(new RippleApiList(url, new SectionDetailProcessor()));
    Model model = getIntent().getParcelableExtra(EXTRA_MODEL);
    if (model != null) {
      setTitle(model.getTitle());
    }
    if (savedInstanceState == null) {
      ListFragment fragment = new ListFragment();
      fragment.setArguments(
          ListFragment.newBundle(getIntent().getStringExtra(EXTRA_PAGE_INTENT_URI), url));
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, fragment)
          .commit();
    }
  }
}
