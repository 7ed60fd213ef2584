/*
 * search() shows SearchFragment in a BaseActivity and registers ListOutcomes on its dataList
 * before any query is made. It then idles, types the query into search_input and clicks
 * search_submit. The first test serves a one-entity searchcontent response and waits for an OpData
 * outcome, then checks that the adapter holds one card whose title contains the query. The second
 * test serves nothing, waits for an Exception and checks that the go_to_see tip is shown.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page: nothing is asked until a query is submitted from its search bar; then it lists
 * the content search's results, or, refused, shows its empty tip.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * Set by search(), which each test calls first; JUnit makes a new instance for each test, so it
   * is never shared between tests.
   */
  private ListOutcomes outcomes;

  private SearchFragment search(String query) {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    SearchFragment fragment = new SearchFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();
    // Registered before submitting, so the load for the submitted query is sure to be heard.
    outcomes = new ListOutcomes(fragment.dataList);
    // The idle runs the fragment's pending setup before the query is typed.
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) fragment.getView().findViewById(R.id.search_input)).setText(query);
    fragment.getView().findViewById(R.id.search_submit).performClick();
    return fragment;
  }

  @Test
  public void listsTheResultsOfTheQuerySubmitted() throws Exception {
    server.write("api.example/api/v2/apps/searchcontent.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(
        new Entity.Builder().id(1L).title("clock").template_type(TemplateType.FEED_LITE).build()))
        .has_more(false).build().toByteArray());
    SearchFragment fragment = search("clock");
    // OpData is the success outcome, so this waits for the results to load and fails on timeout.
    outcomes.await(DataLoadListener.OpData.class);
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter();
    assertEquals(1, cards.getData().size());
    // contains rather than equals, so the check allows any other text around the query in the
    // title.
    assertTrue(cards.getData().get(0).getTitle().contains("clock"));
  }

  @Test
  public void aRefusedSearchShowsTheEmptyTip() throws Exception {
    SearchFragment fragment = search("clock");
    outcomes.await(Exception.class);
    View tip = fragment.getView().findViewById(R.id.go_to_see);
    // The null check keeps a missing view a plain assertion failure instead of a
    // NullPointerException.
    assertTrue(tip != null && tip.isShown());
  }
}
