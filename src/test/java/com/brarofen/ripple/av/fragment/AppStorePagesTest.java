/*
 * Hosts each app store fragment in a plain BaseActivity, serves the list it fetches through the
 * rule, and compares the visible title and header texts gathered from the list view with the
 * expected order. open() commits the fragment, then loops, idling the main looper and
 * re-collecting titles until the last expected title shows or 20 seconds pass. The three tests
 * cover the award list, the must-have list grouped by category and the category grid.
 */
package com.brarofen.ripple.av.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.ripple.av.delegate.GetCommonAppsDelegate;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app store's pages kept for a place in the store, each hosted as a page with data the store
 * serves: the award apps of an "award_type", the must-have apps under their categories, and the
 * categories with their sub-categories in a grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStorePagesTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    TestLogConfiguration.start();
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  /**
   * Walks the view tree depth first and takes the text of each visible TextView with the title or
   * header_title id. A matching view is not descended into, and non-matching views are descended
   * only if they are groups, so titles come out in layout order.
   */
  private static void collect(View view, List<String> titles) {
    if ((view.getId() == R.id.title || view.getId() == R.id.header_title)
        && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      titles.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), titles);
      }
    }
  }

  private List<String> open(Fragment fragment, String last) throws Exception {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    // commitNow attaches the fragment synchronously, so the list view can be searched straight
    // away.
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();
    List<String> titles = new ArrayList<String>();
    long deadline = System.currentTimeMillis() + 20000;
    // The list is rebuilt every round because views change as data binds; waiting for the last
    // title means the whole list is in place, and a timeout reports what was listed so far.
    while (!titles.contains(last)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("listed " + titles);
      }
      Thread.sleep(10);
      titles.clear();
      collect(activity.findViewById(R.id.listview), titles);
    }
    return titles;
  }

  private void serve(String path, String body) throws Exception {
    // Every store path here shares the api.example host prefix.
    server.write("api.example/" + path, body);
  }

  @Test
  public void awardsListTheAwardsOfTheirType() throws Exception {
    serve("games/v1/list/award", "[{\"packageName\":\"g.one\",\"title\":\"Game One\"},"
        + "{\"packageName\":\"g.two\",\"title\":\"Game Two\"}]");
    AppAwardFragment fragment = new AppAwardFragment();
    Bundle args = new Bundle();
    // The fragment reads its type from the award_type argument; with GAME_AWARD it lists what the
    // games award path serves.
    args.putSerializable("award_type", GetCommonAppsDelegate.CommonType.GAME_AWARD);
    fragment.setArguments(args);
    assertEquals("[Game One, Game Two]", open(fragment, "Game Two").toString());
  }

  @Test
  public void mustHaveListsTheAppsUnderTheirCategories() throws Exception {
    serve("apps/v1/list/important", "[{\"category\":{\"name\":\"Tools\"},\"apps\":["
        + "{\"packageName\":\"t.one\",\"title\":\"Tool One\"},"
        + "{\"packageName\":\"t.two\",\"title\":\"Tool Two\"}]},"
        + "{\"category\":{\"name\":\"Games\"},\"apps\":["
        + "{\"packageName\":\"g.one\",\"title\":\"Game One\"}]}]");
    // Each category header comes before its apps, so two categories with three apps give five
    // titles.
    assertEquals("[Tools, Tool One, Tool Two, Games, Game One]",
        open(new AppMustHaveFragment(), "Game One").toString());
  }

  @Test
  public void categoriesShowTheirSubCategoriesInTwoColumns() throws Exception {
    serve("apps/v1/categories", "[{\"name\":\"Tools\",\"subCategories\":["
        + "{\"name\":\"Clocks\"},{\"name\":\"Notes\"},{\"name\":\"Maps\"}]}]");
    // The empty strings are visible title views with no text: one beside the Tools header, and one
    // filling the second column after Maps, since three sub-categories leave the last row half
    // full.
    assertEquals("[Tools, , Clocks, Notes, Maps, ]",
        open(new AppCategoryFragment(), "Maps").toString());
  }
}
