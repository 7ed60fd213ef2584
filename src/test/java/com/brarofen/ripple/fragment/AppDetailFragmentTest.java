/*
 * Hosts AppDetailFragment as a child of a fragment implementing IDetailPageHost, which hands it
 * the app's model. setUp serves a detail response holding the app entity and a feed entity, starts
 * the framework and registers a list adapter creator in CommonDataContext. The test polls the
 * page's adapter until two cards are bound and checks that the second is the feed with the app as
 * its provider; tearDown stops the framework setUp started.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brarofen.R;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.Frameworks;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.fragment.IDetailPageHost;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's page in the detail pager: the cards of the app its host hands over, loaded from the
 * stand-in server, a feed among them credited to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {

  @Rule public StandInRule server = new StandInRule();
  /**
   * Kept so tearDown can stop the framework that setUp started.
   */
  private TestRippleApp rippleApp;

  /** The detail pager as the page sees it: it hands over the app. */
  public static class Host extends Fragment implements IDetailPageHost {
    Model app;

    @Override public Fragment createPage(int position) { return new AppDetailFragment(); }
    @Override public Model fetchModel(Fragment page) { return app; }
    @Override public void putModel(Fragment page, int position) { }
  }

  @Before
  public void setUp() throws Exception {
    // The detailNux answer: first the app itself, then a FEED entity titled News that carries no
    // provider of its own.
    server.write("api.example/api/v2/apps/detailNux.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(app(),
        new Entity.Builder().id(2L).content_type(ContentType.FEED).title("News").build()))
        .build().toByteArray());
    rippleApp = Frameworks.start();
    // the app's list adapters, as RippleDataContext registers them
    CommonDataContext.getInstance().addServiceManager("list_adapter_creator",
        new ListAdapterCreator() {
          @Override public CommonListAdapter getListAdapter() {
            return new CommonListAdapter(new RipplePageContext());
          }
        });
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  private static Entity app() {
    return new Entity.Builder().id(1L).content_type(ContentType.APP).title("Game")
        .detail(new Detail.Builder().app_detail(
            new AppDetail.Builder().package_name("com.example.game").build()).build()).build();
  }

  @Test
  public void showsTheHandedAppsCardsWithItsFeedCreditedToIt() throws Exception {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    Host host = new Host();
    host.app = new Model(app());
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, host).commitNow();
    AppDetailFragment page = new AppDetailFragment();
    // Added as a child of the host, so the page's parent fragment is the IDetailPageHost that
    // supplies its model.
    host.getChildFragmentManager().beginTransaction().add(page, "page").commitNow();

    CommonListAdapter cards = (CommonListAdapter) ((RecyclerView) page.getView()
        .findViewById(R.id.recycler_view)).getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // Two cards mean both served entities are bound; the feed is the second.
    while (cards.getData() == null || cards.getData().size() < 2) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no page");
      }
      Thread.sleep(10);
    }
    Model feed = cards.getData().get(1);
    assertEquals("News", feed.getTitle());
    // The served feed had no provider, so Game here comes from the app the host handed over.
    assertEquals("Game", feed.getProvider().getTitle());
  }
}
