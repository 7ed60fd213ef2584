/*
 * Serves two pages through the server rule: the first holds ids 1 and 2 plus a next URL, and the
 * second holds id 3 with nothing more. It then opens a BaseListFragment on the first URL inside a
 * BaseActivity. Waiting for three adapter items proves the next page was fetched after the first.
 * The checks then confirm the item order, that the list has no more, and that the activity finds
 * the same list by its id.
 */
package com.brarofen.ripple_framework.fragment;

import android.os.Looper;

import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.Frameworks;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list page loads the first page of its API list from the stand-in server, shows it through its
 * adapter, and loads the next page once its end is on screen; the activity keeps the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

  private static final String FIRST = "http://api.example/api/v2/feed.proto";

  @Rule public StandInRule server = new StandInRule();
  private TestRippleApp rippleApp;

  @Before
  public void setUp() throws Exception {
    // The pages are written before Frameworks.start, so they are in place before any request can
    // be made.
    page("feed.proto", "http://api.example/api/v2/feed2.proto", true, 1L, 2L);
    page("feed2.proto", null, false, 3L);
    rippleApp = Frameworks.start();
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void loadsAPageThenTheNext() throws Exception {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    BaseListFragment fragment = new BaseListFragment();
    fragment.setArguments(BaseListFragment.newBundle("ripple://feed", FIRST));
    // commitNow attaches the fragment synchronously, so the adapter and list fields read below are
    // available once it returns.
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();

    // the first page comes in, and its end on screen asks for the next
    CommonListAdapter adapter = fragment.adapter;
    // The first page alone gives two items, so reaching three can only come from the second page.
    await(adapter, 3);
    assertEquals("t1", adapter.getItem(0).getTitle());
    assertEquals("t3", adapter.getItem(2).getTitle());
    // no loading row once the list has no more
    assertFalse(fragment.list.hasMore());
    assertEquals(3, adapter.getItemCount());
    assertSame(fragment.list, activity.findList(fragment.list.getListID()));
  }

  private static void await(CommonListAdapter adapter, int items) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20000;
    // Data is null until the first page is delivered; the loop idles the main looper to run posted
    // results, sleeps 10 ms between tries and fails after 20 seconds.
    while (adapter.getData() == null || adapter.getData().size() < items) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no page");
      }
      Thread.sleep(10);
    }
  }

  private void page(String name, String next, boolean more, Long... ids)
      throws Exception {
    List<Entity> entities = new ArrayList<Entity>();
    for (Long id : ids) {
      entities.add(new Entity.Builder().id(id).title("t" + id)
          .template_type(TemplateType.FEED_LITE).build());
    }
    // The key is the request URL without its scheme, so "feed.proto" answers FIRST; a null next
    // leaves next_url unset.
    server.write("api.example/api/v2/" + name, new HttpResponse.Builder().entity(entities)
        .next_url(next).has_more(more).build().toByteArray());
  }
}
