/*
 * Opens AppDetailActivity with an app model in its intent and checks the AppOldDetailFragment it
 * shows. open() asserts the header title, three tabs and the first tab's title, then returns the
 * page. One test serves a feed and an app detail JSON and polls until the content tab lists the
 * feed and the detail tab's expandable text holds the description; the other serves nothing,
 * reloads the content tab and waits for the failure, expecting an empty list that is no longer
 * refreshing.
 */
package com.brarofen.ripple.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple.activity.AppDetailActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app detail, opened by its intent with the app's model: its header over its tabs, the
 * content tab listing the app's feed and the detail tab its description from the stand-in server;
 * a refused feed leaves the content tab empty, no longer loading, under the header.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOldDetailPageTest {

  @Rule public StandInRule server = new StandInRule();

  private AppOldDetailFragment open() {
    // An APP entity with support_ripple set and its package in the app detail; its title is what
    // the header check below expects.
    Model app = new Model(new Entity.Builder().id(1L).content_type(ContentType.APP)
        .title("Example Game").support_ripple(true)
        .detail(new Detail.Builder().app_detail(
            new AppDetail.Builder().package_name("com.example.game").build()).build()).build());
    // The model goes under the "model" extra.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
        .putExtra("model", app);
    AppDetailActivity activity =
        Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    // The page is whatever fragment the activity put in its content container.
    AppOldDetailFragment page = (AppOldDetailFragment)
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    assertEquals("Example Game",
        ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
    ViewPager tabs = (ViewPager) page.getView().findViewById(R.id.view_pager);
    // Three tabs, the first of them the content tab that contentTab() returns.
    assertEquals(3, tabs.getAdapter().getCount());
    assertEquals("内容", tabs.getAdapter().getPageTitle(0));
    return page;
  }

  private static AppContentFragment contentTab(AppOldDetailFragment page) {
    // The current fragment is taken as the content tab, which holds while the pager stays on its
    // first page.
    return (AppContentFragment) page.getCurrentFragment();
  }

  @Test
  public void showsTheAppsHeaderOverItsFeed() throws Exception {
    server.write("api.example/api/v2/feed.proto", new HttpResponse.Builder().entity(Arrays.asList(
        new Entity.Builder().id(2L).title("about the game").template_type(TemplateType.FEED_LITE)
            .build())).has_more(false).build().toByteArray());
    // A minimal detail with empty lists, enough for the description to show.
    server.write("api.example/apps/v1/detail/com.example.game",
        "{\"packageName\":\"com.example.game\","
        + "\"title\":\"Example Game\",\"description\":\"Blocks that fall\","
        + "\"permissions\":[],\"tags\":[],"
        + "\"normalScreenshots\":[],\"smallScreenshots\":[]}");
    AppOldDetailFragment page = open();
    AppContentFragment content = contentTab(page);
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) content.getView().findViewById(R.id.recycler_view)).getAdapter();
    TextView description = null;
    long deadline = System.currentTimeMillis() + 20000;
    // the content tab lists the feed; the detail tab beside it shows the app's description
    while (cards.getData() == null || cards.getData().isEmpty() || description == null
        || !description.getText().toString().contains("Blocks")) {
      description = (TextView) page.getView().findViewById(R.id.expand_value);
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no feed or description");
      }
      Thread.sleep(10);
    }
    assertEquals("about the game", cards.getData().get(0).getTitle());
  }

  @Test
  public void aRefusedFeedLeavesTheContentTabEmpty() throws Exception {
    AppContentFragment content = contentTab(open());
    // asked again, as a pull does: the answer of the first ask may have come while the page opened
    ListOutcomes outcomes = new ListOutcomes(content.dataList);
    content.reload();
    outcomes.await(Exception.class);
    RecyclerViewAutoLoadingLayout layout = (RecyclerViewAutoLoadingLayout)
        content.getView().findViewById(R.id.recycler_view_layout);
    // After the refusal the content tab holds nothing and its layout has stopped refreshing, with
    // the header still above.
    assertTrue(content.dataList.isContentEmpty());
    assertFalse(layout.isRefreshing());
  }
}
