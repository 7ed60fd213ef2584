/*
 * Opens each app-store list activity against JSON served by StandInRule under api.example, with
 * TestLogConfiguration started and stopped around each test. titles polls the main looper until
 * the listview shows an expected last title. Along the way it collects title texts, and a -- for
 * each special_divider, in view order, so each test compares the visible rows as one string. The
 * tests cover recommended apps, GAME specials with a click that opens SpecialAppListActivity, a
 * special's banner and apps, an empty special falling back to related apps, and a tag's apps with
 * sub-tag chips. A tag screen with no intent is expected to finish.
 */
package com.brarofen.ripple.av.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-store list screens against the stand-in app store, each loading its first page: the
 * recommended apps, a kind of specials (a special opening its own list), a special's apps under
 * its banner, a tag's apps with its sub-tags; and the rules under them: an empty special goes on
 * to its related apps after a divider, a tag screen without a tag closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreListsTest {

  @Rule public StandInRule server = new StandInRule();


  @Before
  public void setUp() throws Exception {
    TestLogConfiguration.start();
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  private void serve(String path, String body) throws Exception {
    // Every path is served under the api.example host.
    server.write("api.example/" + path, body);
  }

  private static String app(String packageName, String title) {
    // For example, app("a.one", "One") gives {"packageName":"a.one","title":"One"}.
    return "{\"packageName\":\"" + packageName + "\",\"title\":\"" + title + "\"}";
  }

  /** The texts of the title views in the list, once it shows the last one expected. */
  private static List<String> titles(Activity activity, String last) throws Exception {
    List<String> titles = new ArrayList<String>();
    // Up to 500 rounds of idling and a 10 ms sleep; the list is cleared and collected again each
    // round, and a missing last title fails with what was listed.
    for (int i = 0; i < 500 && !titles.contains(last); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      titles.clear();
      ListView list = (ListView) activity.findViewById(R.id.listview);
      if (list != null) {
        collect(list, titles);
      }
      Thread.sleep(10);
    }
    if (!titles.contains(last)) {
      fail("listed " + titles);
    }
    return titles;
  }

  private static void collect(View view, List<String> titles) {
    // A title is checked before the divider, and neither is descended into.
    if (view.getId() == R.id.title && view instanceof TextView) {
      titles.add(((TextView) view).getText().toString());
    } else if (view.getId() == R.id.special_divider) {
      titles.add("--");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), titles);
      }
    }
  }

  @Test
  public void recommendListsTheAppsTheStoreSuggests() throws Exception {
    serve("apps/v1/list/recommend", "[" + app("a.one", "One") + "," + app("a.two", "Two") + "]");
    Activity activity = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
    assertEquals("[One, Two]", titles(activity, "Two").toString());
  }

  @Test
  public void specialsOfGamesListedAndOneOpensItsApps() throws Exception {
    // One special with alias puzzles and appsCount 2 and no apps, served for the GAME argument
    // type.
    serve("games/v1/special/list", "[{\"special\":{\"name\":\"Puzzles\",\"alias\":\"puzzles\","
        + "\"type\":2,\"description\":\"Think\",\"appsCount\":2,\"downloadCount\":10},\"apps\":[]}]");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSpecialActivity.class)
        .putExtra("argument_type", "GAME");
    Activity activity = Robolectric.buildActivity(AppSpecialActivity.class, intent).setup().get();
    assertEquals("游戏专题", activity.getTitle().toString());
    assertEquals("[Puzzles]", titles(activity, "Puzzles").toString());

    ((ListView) activity.findViewById(R.id.listview)).getChildAt(0).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(SpecialAppListActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("puzzles", started.getStringExtra("special_alias"));
    // The appsCount of 2 arrives as a long extra; the default 0 would mean it was not passed.
    assertEquals(2, started.getLongExtra("special_apps_count", 0));
  }

  @Test
  public void specialListsItsAppsUnderItsBanner() throws Exception {
    serve("apps/v1/special/puzzles", "{\"special\":{\"name\":\"Puzzles\"},\"apps\":["
        + app("b.one", "B One") + "]}");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialAppListActivity.class)
        .putExtra("special_alias", "puzzles").putExtra("special_name", "Puzzles");
    Activity activity =
        Robolectric.buildActivity(SpecialAppListActivity.class, intent).setup().get();
    // the banner first, then the special's apps
    assertEquals("[Puzzles, B One]", titles(activity, "B One").toString());
  }

  @Test
  public void emptySpecialGoesOnToItsRelatedAppsAfterADivider() throws Exception {
    serve("apps/v1/special/empty", "{\"special\":{\"name\":\"Empty\"},\"apps\":[]}");
    // The related apps that an empty special goes on to.
    serve("apps/v1/m/special_list", "[" + app("c.one", "C One") + "]");
    // The special's alias comes from the URI path, here empty, with a title query.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wdj://special/app/empty?title=E"),
        RuntimeEnvironment.getApplication(), SpecialAppListActivity.class);
    Activity activity =
        Robolectric.buildActivity(SpecialAppListActivity.class, intent).setup().get();
    // the banner (no name given), the divider, the related app
    assertEquals("[, --, C One]", titles(activity, "C One").toString());
  }

  @Test
  public void tagListsItsAppsWithItsSubTags() throws Exception {
    // One app and a category with one sub-category, Puzzle.
    serve("apps/v1/tag", "{\"apps\":[" + app("t.one", "T One") + "],"
        + "\"category\":{\"name\":\"game\",\"subCategories\":[{\"name\":\"Puzzle\"}]}}");
    // The tag, game, comes from the URI path, while the served path is apps/v1/tag.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wdj://category/app/game"),
        RuntimeEnvironment.getApplication(), TagAppListActivity.class);
    Activity activity = Robolectric.buildActivity(TagAppListActivity.class, intent).setup().get();
    assertEquals("[T One]", titles(activity, "T One").toString());
    final ViewGroup chips = (ViewGroup) activity.findViewById(R.id.sub_cat_container);
    // Waits for at least two chips: the 全部 chip and the Puzzle one.
    for (int i = 0; i < 500 && (chips == null || chips.getChildCount() < 2); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals("全部", ((TextView) chips.getChildAt(0)).getText().toString());
    // The first chip starts selected.
    assertTrue(chips.getChildAt(0).isSelected());
    chips.getChildAt(1).performClick();
    assertTrue(chips.getChildAt(1).isSelected());
    // The same endpoint answers for the sub-tag, so the list still shows T One.
    assertEquals("[T One]", titles(activity, "T One").toString());

    // With no intent data there is no tag, and the screen must be finishing.
    Activity noTag = Robolectric.buildActivity(TagAppListActivity.class).setup().get();
    assertTrue(noTag.isFinishing());
  }
}
