/*
 * Shows NewAppsFragment in a BaseActivity. The first test serves one SECTION_TITLE entity with two
 * untyped sub-entities and polls until the adapter holds four models. It then checks that the
 * templates run title, two FOLLOW_APP, footer, and that the first app comes right after the title.
 * The second test serves nothing, waits through ListOutcomes for an error on the fragment's
 * dataList, then checks that the list is empty and the auto-loading layout is no longer
 * refreshing.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brarofen.R;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps overlay: the sections of apps, each its title, apps and footer; a refused list leaves
 * it empty, no longer loading.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppsFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * commitNow makes the fragment's view and dataList available as soon as this returns.
   */
  private NewAppsFragment open() {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    NewAppsFragment fragment = new NewAppsFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  /**
   * A null type leaves the template to the fragment, and the test expects FOLLOW_APP for these
   * entities.
   */
  private static Entity entity(long id, TemplateType type) {
    return new Entity.Builder().id(id).title("t" + id).template_type(type).build();
  }

  @Test
  public void listsTheSectionsOfApps() throws Exception {
    // Section 4 carries the action text "all" and the apps 5 and 6 as sub-entities.
    Entity section = new Entity.Builder().id(4L).title("t4")
        .template_type(TemplateType.SECTION_TITLE).action(new Action.Builder().text("all").build())
        .sub_entity(Arrays.asList(entity(5L, null), entity(6L, null))).build();
    server.write("service.example/api/v2/apps/allsections.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(section)).has_more(false).build().toByteArray());
    NewAppsFragment fragment = open();
    CommonListAdapter cards = (CommonListAdapter)
        ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // One section with two apps flattens to 4 models: the title, the 2 apps and the footer.
    while (cards.getData() == null || cards.getData().size() < 4) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no sections");
      }
      Thread.sleep(10);
    }
    List<TemplateType> templates = new ArrayList<TemplateType>();
    for (Model model : cards.getData()) {
      templates.add(model.getListViewTemplate());
    }
    assertEquals(Arrays.asList(TemplateType.SECTION_TITLE, TemplateType.FOLLOW_APP,
        TemplateType.FOLLOW_APP, TemplateType.SECTION_FOOTER), templates);
    // Index 1 holds t5, the first sub-entity, so the apps keep their served order.
    assertEquals("t5", cards.getData().get(1).getTitle());
  }

  @Test
  public void aRefusedListLeavesItEmpty() throws Exception {
    NewAppsFragment fragment = open();
    // await idles the main looper until the list has reported an Exception outcome, and fails
    // after 20 seconds.
    new ListOutcomes(fragment.dataList).await(Exception.class);
    RecyclerViewAutoLoadingLayout layout = (RecyclerViewAutoLoadingLayout)
        fragment.getView().findViewById(R.id.recycler_view_layout);
    assertTrue(fragment.dataList.isContentEmpty());
    // isRefreshing false means the loading indicator has stopped after the failure.
    assertFalse(layout.isRefreshing());
  }
}
