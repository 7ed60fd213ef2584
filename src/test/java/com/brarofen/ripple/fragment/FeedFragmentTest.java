/*
 * Sets an auth token before each test, launches HomeActivity, and takes the FeedFragment that
 * HomeFragment shows as its current page. The first test serves a box of two FEED_LITE entities
 * and polls the adapter until "t2" appears. It then checks the top bar, checks that TipsActivity
 * was started and the tips flag saved, and checks that a pause and resume starts no TipsActivity
 * again. The second test serves nothing, waits for the go_to_see tip, clicks it and expects an
 * activity whose class name contains "NewApps".
 */
package com.brarofen.ripple.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.activity.HomeActivity;
import com.brarofen.ripple.activity.TipsActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in user's home: HomeFragment shows the box's feed in FeedFragment, under its bar, and
 * the tips screen once; a feed the server refuses shows the empty box's tip.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // Set before any activity is built, so HomeActivity shows the logged-in HomeFragment that
    // openHome casts to.
    AccountConfig.setWDJAuth("auth-1");
  }

  /**
   * The idle lets HomeFragment attach its child page before getCurrentFragment is read; the cast
   * throws ClassCastException if that page is not a FeedFragment.
   */
  private FeedFragment openHome(HomeActivity home) {
    HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager()
        .findFragmentById(android.R.id.content);
    shadowOf(Looper.getMainLooper()).idle();
    return (FeedFragment) homeFragment.getCurrentFragment();
  }

  @Test
  public void showsTheBoxAndTheTipsOnce() throws Exception {
    // The box is served under service.example, a different host from the api.example index used in
    // the other tests.
    server.write("service.example/api/v2/apps/box.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(
        new Entity.Builder().id(1L).title("t1").template_type(TemplateType.FEED_LITE).build(),
        new Entity.Builder().id(2L).title("t2").template_type(TemplateType.FEED_LITE).build()))
        .has_more(false).build().toByteArray());

    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    FeedFragment feed = openHome(home);
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) feed.getView().findViewById(R.id.recycler_view)).getAdapter();
    List<String> titles = new ArrayList<String>();
    long deadline = System.currentTimeMillis() + 20000;
    while (!titles.contains("t2")) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("listed " + titles);
      }
      Thread.sleep(10);
      // Titles are rebuilt from the adapter every round, so they reflect the current list rather
      // than piling up; the loop ends only once "t2" is present.
      titles.clear();
      // getData is null before the first load has delivered anything.
      if (cards.getData() != null) {
        for (Model model : cards.getData()) {
          titles.add(model.getTitle());
        }
      }
    }
    assertTrue(titles.contains("t1"));
    assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.top_bar).getVisibility());

    // getNextStartedActivity removes one intent at a time and returns null once the queue is
    // empty, so this loop drains every start without relying on their order.
    List<String> started = new ArrayList<String>();
    Intent intent;
    while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
      started.add(intent.getComponent().getClassName());
    }
    assertTrue(started.toString(), started.contains(TipsActivity.class.getName()));
    // The flag is read from the common preferences, so it holds beyond this fragment instance.
    assertTrue(RippleApplication.getInstance().getCommonPref().isTipsShown());

    // shown once: resuming the feed again opens no tips
    feed.onPause();
    // The second drain below sees only the activities started after this resume, because the first
    // drain emptied the queue.
    feed.onResume();
    while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
      assertTrue(!TipsActivity.class.getName().equals(intent.getComponent().getClassName()));
    }
  }

  @Test
  public void aRefusedFeedShowsTheEmptyBoxTip() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    FeedFragment feed = openHome(home);
    long deadline = System.currentTimeMillis() + 20000;
    View tip;
    // All three conditions must hold: the view exists, its own visibility is VISIBLE, and isShown
    // confirms that every ancestor is visible too.
    while ((tip = feed.getView().findViewById(R.id.go_to_see)) == null
        || tip.getVisibility() != View.VISIBLE || !tip.isShown()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no empty tip");
      }
      Thread.sleep(10);
    }
    // the tip leads to the new apps
    tip.performClick();
    // TipsActivity starts queued when the home opened are skipped, so the first other started
    // activity is the one checked.
    Intent next = shadowOf(home).getNextStartedActivity();
    while (next != null && next.getComponent().getClassName().equals(TipsActivity.class.getName())) {
      next = shadowOf(home).getNextStartedActivity();
    }
    // String.valueOf makes the failure message read "null" when nothing else was started.
    assertTrue(String.valueOf(next), next != null
        && next.getComponent().getClassName().contains("NewApps"));
  }
}
