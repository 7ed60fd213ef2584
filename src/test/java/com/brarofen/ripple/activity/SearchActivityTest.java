/*
 * Seeds the search history with maps and then music, builds SearchActivity and checks the listed
 * rows. Music sits above maps, and tapping maps starts SearchResultActivity with it as
 * extra_keyword. Tapping the clear row empties both the stored history and the list. find walks
 * the view tree for a shown TextView with the exact text, and rowOf climbs from it to the
 * RecyclerView's direct child, which is the row that gets clicked.
 */
package com.brarofen.ripple.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.search.activity.SearchResultActivity;
import com.brarofen.ripple.search.manage.SearchConst;
import com.brarofen.ripple.search.manage.SearchHistoryManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen lists the past queries, newest first, then "clear": a query tapped is searched
 * again, "clear" empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

  @Test
  public void pastQueriesAreListedSearchedAgainAndCleared() {
    SearchHistoryManager history = RippleApplication.getInstance().getSearchHistoryManager();
    history.addSearchHistory("maps");
    history.addSearchHistory("music");
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    // A second of main-looper time lets the history list fill and lay out before its views are
    // searched.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = search.findViewById(android.R.id.content);
    View music = find(root, "music");
    View maps = find(root, "maps");
    // Rows are compared by their top edge: music, added later, must sit higher than maps.
    assertTrue(rowOf(music).getTop() < rowOf(maps).getTop());

    rowOf(maps).performClick();
    Intent results = shadowOf(search).getNextStartedActivity();
    assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
    assertEquals("maps", results.getStringExtra("extra_keyword"));

    // The clear entry is found by its string resource and clicked through its row, the same way a
    // query is.
    rowOf(find(root, search.getString(R.string.search_clean_history))).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(history.getQueryHistories(SearchConst.SearchType.ALL).isEmpty());
    // After clearing, no shown view carries the text music.
    assertNull(find(root, "music"));
  }

  /** The list's row that holds the view. */
  private static View rowOf(View view) {
    // Stops at the RecyclerView's direct child, the row itself, however deep the text sits inside
    // it.
    while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  private static View find(View view, String text) {
    // Only shown views match, so text in hidden views is passed over.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
        && view.isShown()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      // The search is depth-first in child order, and the first match wins.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    // Null means no shown TextView has that text, which the final assertion relies on after
    // clearing.
    return null;
  }
}
