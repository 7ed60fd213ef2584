/*
 * Gets the CommonListAdapter from the ListAdapterCreator that Frameworks.start registers and
 * drives it by hand. Each case sets a RippleSubList, syncs, creates a view holder for the item's
 * view type in a FrameLayout parented by a live activity, and binds. The tests check that a
 * FEED_LITE card shows each text field, and that rebinding a reused SINGLE_TEXT holder resets the
 * large top margin. They also check that tiny cards without a subtitle or an install count show an
 * empty subtitle.
 */
package com.brarofen.ripple_framework.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.Frameworks;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The app's list adapter makes each entity's card by its template and binds the entity to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonListAdapterTest {

  private TestRippleApp rippleApp;
  private CommonListAdapter adapter;
  private FrameLayout parent;

  @Before
  public void setUp() throws Exception {
    rippleApp = Frameworks.start();
    adapter = ((ListAdapterCreator) CommonDataContext.getInstance()
        .getServiceManager("list_adapter_creator")).getListAdapter();
    parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void bindsAnEntityToItsCard() {
    Entity entity = new Entity.Builder().id(1L).template_type(TemplateType.FEED_LITE)
        .title("Title").sub_title("Sub").summary("Summary").description("Text").build();
    View card = bind(0, new Model(entity));
    assertEquals("Title", text(card, R.id.title));
    assertEquals("Sub", text(card, R.id.sub_title));
    assertEquals("Summary", text(card, R.id.summary));
    assertEquals("Text", text(card, R.id.description));
  }

  @Test
  public void aReboundTextCardLosesTheLargeMargin() {
    Model large = new Model(new Entity.Builder().template_type(TemplateType.SINGLE_TEXT).build());
    large.putExtra(R.id.large_margin, true);
    Model plain = new Model(new Entity.Builder().template_type(TemplateType.SINGLE_TEXT).build());
    plain.putExtra(R.id.large_margin, false);
    // Both models use the same template, so one holder made for position 0's view type can be
    // bound to either position.
    adapter.setList(new RippleSubList(Arrays.asList(large, plain), "ripple://cards"));
    adapter.syncAll();
    NirvanaRecyclerView.ViewHolder holder =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
    // Looked up once before any binding; both checks read this same view's layout params after
    // each bind.
    View description = holder.itemView.findViewById(R.id.description);
    adapter.onBindViewHolder(holder, 0);
    // This is 16 dp in pixels: 16 at density 1.0, 32 at 2.0, and the int cast drops any fraction.
    int px = (int) (16 * description.getResources().getDisplayMetrics().density);
    assertEquals(px, ((FrameLayout.LayoutParams) description.getLayoutParams()).topMargin);
    // Rebinding the same holder to a model whose large_margin is false must set the margin back to
    // 0 rather than keep the 16 dp from the first bind.
    adapter.onBindViewHolder(holder, 1);
    assertEquals(0, ((FrameLayout.LayoutParams) description.getLayoutParams()).topMargin);
  }

  @Test
  public void tinyCardsMissingASubtitleOrAnInstallCountShowAnEmptySubtitle() {
    Entity noSubtitle = new Entity.Builder().id(1L)
        .template_type(TemplateType.SINGLE_TINY_NO_BUTTON).title("Game").build();
    // An APP entity whose app detail carries only a package name, so it has no install count.
    Entity noInstallCount = new Entity.Builder().id(2L).template_type(TemplateType.SINGLE_TINY)
        .content_type(ContentType.APP).title("Game").detail(new Detail.Builder().app_detail(
            new AppDetail.Builder().package_name("com.example.game").build()).build()).build();
    // Each case is bound through its own list and a new holder, so one case's binding cannot leak
    // into the other.
    assertEquals("", text(bind(0, new Model(noSubtitle)), R.id.sub_title));
    assertEquals("", text(bind(0, new Model(noInstallCount)), R.id.sub_title));
  }

  private View bind(int position, Model model) {
    // Each list holds a single model, so position 0 is the only valid position.
    adapter.setList(new RippleSubList(model, "ripple://card"));
    adapter.syncAll();
    NirvanaRecyclerView.ViewHolder holder =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
    adapter.onBindViewHolder(holder, position);
    return holder.itemView;
  }

  private static String text(View card, int id) {
    return ((TextView) card.findViewById(id)).getText().toString();
  }
}
