/*
 * Tests TabFragment hosted in a Robolectric FragmentActivity. Each test attaches the fragment
 * through start(), passes tab data to setTabs, and then checks the sliding strip, the pager's
 * current page and link navigation.
 */
package com.brarofen.ripple_framework.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brarofen.ripple_framework.adapter.TabFragmentAdapter.TabFragmentData;
import com.brarofen.ripple_framework.view.slidingtab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tabs of pages: a link shows the tab with its intent; a single tab shows no strip.
 */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

  @Test
  public void aLinkShowsItsTab() {
    TabFragment tabs = start();
    // The first entry carries a strip Tab with id "apps" and the second has none.
    // getTabPositionById later finds the first entry by that id.
    tabs.setTabs(Arrays.asList(
        new TabFragmentData("Apps", BaseFragment.class, "ripple://apps", null,
            new PagerSlidingTabStrip.Tab("apps", "Apps")),
        new TabFragmentData("Games", BaseFragment.class, "ripple://games")));
    assertEquals(View.VISIBLE, tabs.slidingTab.getVisibility());
    // navigateTo returns true for an intent that matches a tab and moves the pager to that tab,
    // index 1 here.
    assertTrue(tabs.navigateTo("ripple://games"));
    assertEquals(1, tabs.viewPager.getCurrentItem());
    // An intent that matches no tab returns false and leaves the pager on the page it was already
    // showing.
    assertFalse(tabs.navigateTo("ripple://videos"));
    assertEquals(1, tabs.viewPager.getCurrentItem());
    assertEquals(0, tabs.getAdapter().getTabPositionById("apps"));
  }

  @Test
  public void oneTabHasNoStrip() {
    TabFragment tabs = start();
    tabs.setTabs(Collections.singletonList(
        new TabFragmentData("Apps", BaseFragment.class, "ripple://apps")));
    // With a single tab, both the strip and its container are set to GONE, not merely made
    // invisible.
    assertEquals(View.GONE, tabs.slidingTab.getVisibility());
    assertEquals(View.GONE, tabs.getTabContainer().getVisibility());
  }

  private static TabFragment start() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    TabFragment tabs = new TabFragment();
    // commitNow runs the transaction synchronously, so the fragment is attached when start returns
    // and setTabs can be called at once.
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, tabs).commitNow();
    return tabs;
  }
}
