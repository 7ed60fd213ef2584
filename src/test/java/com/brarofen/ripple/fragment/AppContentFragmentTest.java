/*
 * Hosts AppContentFragment for package a.one in a plain BaseActivity. The first test serves a
 * one-entity feed and polls the recycler view's adapter until data arrives; the second serves
 * nothing, waits through ListOutcomes for the data list to report an exception, and checks that
 * the list is empty and the layout no longer refreshing.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brarofen.R;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content tab of an app's detail: the feed of the app named by "package_name"; a refused feed
 * leaves the tab empty, no longer loading.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContentFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  private AppContentFragment open() {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    AppContentFragment fragment = new AppContentFragment();
    // The arguments are built from the list URI first, and the package name is added to the same
    // bundle afterwards.
    Bundle args = ListFragment.buildArguments("ripple://app/content", null);
    args.putString("package_name", "a.one");
    fragment.setArguments(args);
    // commitNow attaches the fragment synchronously, so getView() is not null when the tests look
    // up its views.
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  @Test
  public void listsTheAppsFeed() throws Exception {
    // One FEED_LITE entity with has_more false, so the feed is a single page.
    server.write("api.example/api/v2/feed.proto", new HttpResponse.Builder().entity(Arrays.asList(
        new Entity.Builder().id(1L).title("about a.one").template_type(TemplateType.FEED_LITE)
            .build())).has_more(false).build().toByteArray());
    AppContentFragment fragment = open();
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // The adapter's data may be null before the first load, so both null and empty keep the wait
    // going.
    while (cards.getData() == null || cards.getData().isEmpty()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no feed");
      }
      Thread.sleep(10);
    }
    assertEquals("about a.one", cards.getData().get(0).getTitle());
  }

  @Test
  public void aRefusedFeedLeavesTheTabEmpty() throws Exception {
    AppContentFragment fragment = open();
    // No feed body is written in this test, and the wait is for the data list to report an
    // exception.
    new ListOutcomes(fragment.dataList).await(Exception.class);
    RecyclerViewAutoLoadingLayout layout = (RecyclerViewAutoLoadingLayout)
        fragment.getView().findViewById(R.id.recycler_view_layout);
    assertTrue(fragment.dataList.isContentEmpty());
    // After the failure the list holds nothing and the layout has stopped its refresh indicator.
    assertFalse(layout.isRefreshing());
  }
}
