/*
 * Feeds view intents to RedirectActivity and checks every activity it starts, which open collects
 * in start order. An item link starts the home first and the detail last, and a web app link also
 * ends in the detail. A search link ends in SearchResultActivity with its keyword and moves that
 * query to the front of the history. An unknown link opens TabListActivity only when it carries
 * page extras, and a feedback link of an unknown type starts only the home.
 */
package com.brarofen.ripple.activity;

import android.content.Intent;
import android.net.Uri;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.search.activity.SearchResultActivity;
import com.brarofen.ripple.search.manage.SearchConst;
import com.brarofen.ripple.search.manage.SearchHistoryManager;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * ripple:// and web links open their screens through RedirectActivity; a search link's query goes
 * first into the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

  private static List<Intent> open(Intent intent) {
    // Only create() is driven; the queue then holds the starts made by that point.
    Robolectric.buildActivity(RedirectActivity.class, intent).create();
    // The shadow hands out the latest first; the list is kept in the order they were started.
    List<Intent> started = new ArrayList<Intent>();
    for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedActivity()) != null; ) {
      // Inserting at index 0 undoes the latest-first order: the shadow returns detail then home,
      // and the list ends as home, detail.
      started.add(0, next);
    }
    return started;
  }

  private static Intent view(String uri) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
  }

  @Test
  public void anItemLinkOpensTheHomeThenTheItemsDetail() {
    List<Intent> started = open(view("ripple://items/42"));
    // The home is started first so that it sits beneath the detail.
    assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
    Intent detail = started.get(started.size() - 1);
    assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    // The detail receives the link's own URI as its data.
    assertEquals("ripple://items/42", detail.getDataString());

    // A web link to an app page also ends in the detail screen.
    detail = last(open(view("https://www.brarofen.com/apps/com.example.app")));
    assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
  }

  @Test
  public void aSearchLinkOpensTheResultsAndPutsTheQueryFirstInTheHistory() {
    // The sequence maps, music, maps again does not add a third entry but moves maps back to the
    // front.
    open(view("ripple://search/maps"));
    open(view("ripple://search/music"));
    Intent results = last(open(view("ripple://search/maps")));
    assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
    assertEquals("maps", results.getStringExtra("extra_keyword"));

    SearchHistoryManager history = RippleApplication.getInstance().getSearchHistoryManager();
    List<SearchHistoryManager.SearchHistory.SearchHistoryItem> items =
        history.getQueryHistories(SearchConst.SearchType.ALL);
    // Three searches leave two entries, with maps ahead of music.
    assertEquals(2, items.size());
    assertEquals("maps", items.get(0).query);
    assertEquals("music", items.get(1).query);
  }

  @Test
  public void anUnknownLinkWithATabListOpensTheTabList() {
    // With both page extras set, the unknown path opens a tab list that receives the API URL.
    Intent intent = view("ripple://unknown/page")
        .putExtra("page_api_url", "http://api.example/api/v1/feeds")
        .putExtra("page_intent_uri", "ripple://unknown/page");
    Intent tabList = last(open(intent));
    assertEquals(TabListActivity.class.getName(), tabList.getComponent().getClassName());
    assertEquals("http://api.example/api/v1/feeds", tabList.getStringExtra("page_api_url"));
    // Without them, nothing opens but the home beneath.
    for (Intent started : open(view("ripple://unknown/page"))) {
      // Every intent started for a bare unknown link must be the home.
      assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }
  }

  @Test
  public void aFeedbackLinkOfAnUnknownTypeOpensOnlyTheHome() {
    // NOPE is not a known type, so the feedback page is not started and exactly one intent is
    // queued.
    List<Intent> started = open(view("ripple://feedback?type=NOPE"));
    assertEquals(1, started.size());
    assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
  }

  private static Intent last(List<Intent> started) {
    // Throws an index error when the list is empty, so every caller expects at least one start.
    return started.get(started.size() - 1);
  }
}
