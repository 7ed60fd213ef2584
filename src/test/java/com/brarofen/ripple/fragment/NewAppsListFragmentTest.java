/*
 * Before each test, serves an index of two TAB entities and one FEED_LITE entity, plus an
 * allsections list holding one section of two apps, both under the same host. The test launches
 * NewAppsListActivity and polls until its adapter holds at least seven models. It checks the first
 * seven templates, a divider, the two tabs, then the section's title, two apps and footer, and
 * then the grid's span sizes at positions 0, 1, 4 and 6.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brarofen.R;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple.activity.NewAppsListActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new apps screen: the topics under their divider, then each section's title, apps and
 * footer; topics three to a row, a section's apps four.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppsListFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // The FEED_LITE entity fills none of the first seven positions checked below, which expect
    // only the two TAB entries from this index.
    serve("index.proto", entity(1L, TemplateType.TAB), entity(2L, TemplateType.TAB),
        entity(3L, TemplateType.FEED_LITE));
    Entity section = new Entity.Builder().id(4L).template_type(TemplateType.SECTION_TITLE)
        .sub_entity(Arrays.asList(entity(5L, null), entity(6L, null))).build();
    serve("allsections.proto", section);
  }

  private static Entity entity(long id, TemplateType type) {
    return new Entity.Builder().id(id).title("t" + id).template_type(type).build();
  }

  /**
   * For example, serve("index.proto", ...) writes the response under
   * apps.service.example/api/v2/apps/index.proto.
   */
  private void serve(String name, Entity... entities) throws Exception {
    server.write("apps.service.example/api/v2/apps/" + name, new HttpResponse.Builder()
        .entity(Arrays.asList(entities)).has_more(false).build().toByteArray());
  }

  @Test
  public void showsTheTopicsThenTheSectionsOfApps() throws Exception {
    NewAppsListActivity activity =
        Robolectric.buildActivity(NewAppsListActivity.class).setup().get();
    RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
    CommonListAdapter cards = (CommonListAdapter) recycler.getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // 7 = 1 divider + 2 tabs + 1 section title + 2 apps + 1 footer. Only subList(0, 7) is
    // compared, so any later models are ignored.
    while (cards.getData() == null || cards.getData().size() < 7) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        // The message reports how many models arrived, or null if none did.
        fail("listed " + (cards.getData() == null ? null : cards.getData().size()));
      }
      Thread.sleep(10);
    }
    List<TemplateType> templates = new ArrayList<TemplateType>();
    for (Model model : cards.getData()) {
      templates.add(model.getListViewTemplate());
    }
    assertEquals(Arrays.asList(TemplateType.TEXT_DIVIDER, TemplateType.TAB, TemplateType.TAB,
        TemplateType.SECTION_TITLE, TemplateType.FOLLOW_APP, TemplateType.FOLLOW_APP,
        TemplateType.SECTION_FOOTER), templates.subList(0, 7));
    // Read against a 12-span row: the divider and footer take 12, the full width; a tab takes 4,
    // giving three to a row; an app takes 3, giving four to a row.
    GridLayoutManager.SpanSizeLookup spans =
        ((GridLayoutManager) recycler.getLayoutManager()).getSpanSizeLookup();
    assertEquals(12, spans.getSpanSize(0));
    assertEquals(4, spans.getSpanSize(1));
    assertEquals(3, spans.getSpanSize(4));
    assertEquals(12, spans.getSpanSize(6));
  }
}
