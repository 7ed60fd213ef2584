/*
 * enter() launches HomeActivity without setting auth, clicks the enter button and idles. It
 * asserts that the content fragment is a PreviewFragment with a login bar, then returns its
 * current ExploreFragment. The first test serves an index with one APP entity and one FEED entity,
 * polls until the adapter is non-empty, and expects only the APP entity to be listed. The second
 * test serves nothing, registers ListOutcomes, forces a reload, and checks that the list is empty
 * after the error.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.ripple.activity.HomeActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-out home (PreviewFragment), entered from the launch screen: its explore tab lists the
 * app index's apps to follow under the login bar; a refused index leaves the tab empty.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * The casts throw ClassCastException if the content fragment is not a PreviewFragment or its
   * current page is not an ExploreFragment.
   */
  private ExploreFragment enter() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.enter).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Fragment preview = home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // The message names the fragment actually found when it is not a PreviewFragment.
    assertTrue(String.valueOf(preview), preview instanceof PreviewFragment);
    assertNotNull(preview.getView().findViewById(R.id.login_bottom_bar));
    return (ExploreFragment) ((PreviewFragment) preview).getCurrentFragment();
  }

  @Test
  public void exploreListsTheAppsToFollow() throws Exception {
    // The response mixes content types: entity 1 is an APP and entity 2 is a FEED.
    server.write("api.example/api/v2/apps/index.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(
        new Entity.Builder().id(1L).title("One").content_type(ContentType.APP).build(),
        new Entity.Builder().id(2L).title("a feed").content_type(ContentType.FEED).build()))
        .has_more(false).build().toByteArray());
    ExploreFragment explore = enter();
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) explore.getView().findViewById(R.id.recycler_view)).getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    while (cards.getData() == null || cards.getData().isEmpty()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("nothing listed");
      }
      Thread.sleep(10);
    }
    // Exactly one card means the FEED entity was left out. This is checked on the first non-empty
    // round, so it assumes both entities arrive in a single load.
    assertEquals(1, cards.getData().size());
    assertEquals("One", cards.getData().get(0).getTitle());
  }

  @Test
  public void aRefusedIndexLeavesExploreEmpty() throws Exception {
    ExploreFragment explore = enter();
    // The listener is registered before the reload, so the reload's error is recorded even if the
    // first load failed before any listener existed.
    ListOutcomes outcomes = new ListOutcomes(explore.dataList);
    // pulled again, it asks again and is refused again
    explore.reload();
    outcomes.await(Exception.class);
    assertTrue(explore.dataList.isContentEmpty());
  }
}
