/*
 * Drives DetailActivity through Robolectric. An item link loads a feed entity from the server rule
 * and lays out its article as template cards. A list placed in ObjectHolder opens at a chosen
 * page. A back press waits for a slide-out before finishing, and a non-numeric item id finishes at
 * once. setUp writes one FEED entity, id 42, whose article has text, an image and more text, then
 * starts the framework through Frameworks.start.
 */
package com.brarofen.ripple_framework.ripple.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brarofen.api.proto.ArticleDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.Frameworks;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.DetailInfo;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.ripple_framework.ripple.fragment.DetailPagerAdapter;
import com.brarofen.ripple_framework.ripple.fragment.FeedDetailFragment;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * DetailActivity opens a ripple://items link as a feed detail page loaded from the stand-in
 * server, and a list handed over through the holder as pages swiped between.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

  @Rule public StandInRule server = new StandInRule();
  private TestRippleApp rippleApp;

  @Before
  public void setUp() throws Exception {
    // This entity becomes the provider shown on the ARTICLE_FEED_PROVIDER card.
    Entity provider = new Entity.Builder().id(7L).title("Daily").build();
    // Two paragraphs around one image become the text, image and text cards at positions 2 to 4.
    ArticleDetail article = new ArticleDetail.Builder().author("Ann").published_date(1L)
        .content_html("<p>First</p><img src=\"http://img.example/a.jpg\"><p>Second</p>").build();
    // Id 42 matches the items link the first and third tests open.
    Entity feed = new Entity.Builder().id(42L).content_type(ContentType.FEED).title("Hello")
        .provider(provider).detail(new Detail.Builder().article_detail(article).build()).build();
    server.write("api.example/api/v2/feed.proto", new HttpResponse.Builder()
        .entity(Collections.singletonList(feed)).build().toByteArray());
    rippleApp = Frameworks.start();
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void itemLinkShowsTheFeedsArticle() throws Exception {
    DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://items/42"))).setup().get();
    DetailPagerAdapter pager = pager(activity);
    // The cast holds because a FEED item opens on a FeedDetailFragment page.
    FeedDetailFragment page = (FeedDetailFragment) pager.getFragment(0);
    CommonListAdapter cards = (CommonListAdapter) ((RecyclerView) page.getView()
        .findViewById(R.id.recycler_view)).getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // Polls until at least two cards exist, for up to 20 seconds.
    while (cards.getItemCount() < 2) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no detail");
      }
      Thread.sleep(10);
    }
    List<TemplateType> templates = new ArrayList<TemplateType>();
    for (Model model : cards.getData()) {
      templates.add(model.getListViewTemplate());
    }
    // Eight cards in order: ARTICLE_BLANK, the header, the three parts Html splits the article
    // into, the provider, the footer and END.
    assertEquals(Arrays.asList(TemplateType.ARTICLE_BLANK, TemplateType.ARTICLE_HEADER,
        TemplateType.ARTICLE_TEXT, TemplateType.ARTICLE_IMAGE, TemplateType.ARTICLE_TEXT,
        TemplateType.ARTICLE_FEED_PROVIDER, TemplateType.ARTICLE_FOOTER, TemplateType.END),
        templates);
    // Position 4 is the paragraph after the image: 0 blank, 1 header, 2 First, 3 image, 4 Second.
    assertEquals("Second", cards.getItem(4).getRichContent().toString().trim());
    // the header card shows the feed's title
    assertEquals("Hello",
        ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void handedListIsSwipedFromTheChosenItem() {
    // Three feeds with ids 1 to 3, handed to the activity as a RippleSubList.
    List<Model> feeds = Arrays.asList(feed(1L), feed(2L), feed(3L));
    RippleSubList list = new RippleSubList(feeds, "ripple://feeds");
    Bundle extras = new Bundle();
    ((ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder"))
        .putIntoBundle(list, extras);
    // The list is named by its ID. The 1 matches the current page asserted below, and 2L is the id
    // of the feed at that position.
    extras.putParcelable("detail", new DetailInfo(list.getListID(), 1, 2L,
        DetailInfo.MODE_SHOW_ITEMS));
    Intent intent = new Intent(DetailActivity.ACTION_VIEW_LIST).putExtras(extras);
    DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    DetailPagerAdapter pager = pager(activity);
    assertEquals(3, pager.getCount());
    // The pager opens on the second of the three pages.
    assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    assertTrue(pager.getFragment(1) instanceof FeedDetailFragment);
  }

  @Test
  public void backSlidesThePagesOutAndCloses() {
    DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://items/42"))).setup().get();
    pager(activity);
    // Back does not finish at once. After a second of main-looper time, the activity is finishing.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void anItemLinkWithoutANumberOpensNothing() {
    // abc is not a number, so the activity is already finishing when setup returns.
    assertTrue(Robolectric.buildActivity(DetailActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://items/abc"))).setup().get()
        .isFinishing());
  }

  private static Model feed(long id) {
    return new Model(new Entity.Builder().id(id).content_type(ContentType.FEED).build());
  }

  /** The pages, once they have slid in. */
  private static DetailPagerAdapter pager(DetailActivity activity) {
    // One second of looper time lets the pages slide in before the adapter is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return (DetailPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
  }
}
