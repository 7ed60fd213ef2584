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
import com.brarofen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    File data = folder.newFolder("data");
    serve(data, "index.proto", entity(1L, TemplateType.TAB), entity(2L, TemplateType.TAB),
        entity(3L, TemplateType.FEED_LITE));
    Entity section = new Entity.Builder().id(4L).template_type(TemplateType.SECTION_TITLE)
        .sub_entity(Arrays.asList(entity(5L, null), entity(6L, null))).build();
    serve(data, "allsections.proto", section);
    server = new StandInServer(data, 0);
    StandInServer.pointJvmAt(server.getAddress());
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  private static Entity entity(long id, TemplateType type) {
    return new Entity.Builder().id(id).title("t" + id).template_type(type).build();
  }

  private static void serve(File data, String name, Entity... entities) throws Exception {
    File file = new File(data, "apps.service.example/api/v2/apps/" + name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), new HttpResponse.Builder().entity(Arrays.asList(entities))
        .has_more(false).build().toByteArray());
  }

  @Test
  public void showsTheTopicsThenTheSectionsOfApps() throws Exception {
    NewAppsListActivity activity =
        Robolectric.buildActivity(NewAppsListActivity.class).setup().get();
    RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
    CommonListAdapter cards = (CommonListAdapter) recycler.getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    while (cards.getData() == null || cards.getData().size() < 7) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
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
    GridLayoutManager.SpanSizeLookup spans =
        ((GridLayoutManager) recycler.getLayoutManager()).getSpanSizeLookup();
    assertEquals(12, spans.getSpanSize(0));
    assertEquals(4, spans.getSpanSize(1));
    assertEquals(3, spans.getSpanSize(4));
    assertEquals(12, spans.getSpanSize(6));
  }
}
