package com.brarofen.ripple.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.api.proto.ArticleDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;
import com.brarofen.ripple_framework.ripple.fragment.DetailPagerAdapter;
import com.brarofen.ripple_framework.ripple.fragment.FeedDetailFragment;
import com.brarofen.standin.StandInRule;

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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article with two images opens its detail in Ripple: each image card is sized from the
 * article's own record of that image.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailImagePresenterTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // The img tags carry only URLs, so the sizes have to come from the entity's image list. Their
    // order, a.jpg then b.jpg, sets the order of the expected heights.
    ArticleDetail article = new ArticleDetail.Builder().content_html(
        "<img src=\"http://img.example/a.jpg\"><img src=\"http://img.example/b.jpg\"><p>End</p>")
        .build();
    // Image a is 400×100, a ratio of 1/4, and image b is 400×200, a ratio of 1/2; these are where
    // width / 4 and width / 2 in the assertion come from.
    Entity feed = new Entity.Builder().id(42L).content_type(ContentType.FEED).title("Two")
        .provider(new Entity.Builder().id(7L).title("Daily").build())
        .image(Arrays.asList(
            new Image.Builder().url("http://img.example/a.jpg").width(400).height(100).build(),
            new Image.Builder().url("http://img.example/b.jpg").width(400).height(200).build()))
        .detail(new Detail.Builder().article_detail(article).build()).build();
    // The response is written in setUp, so it exists before the activity starts loading.
    server.write("feeds.example/api/v2/feed.proto", new HttpResponse.Builder()
        .entity(Collections.singletonList(feed)).build().toByteArray());
  }

  @Test
  public void anArticleWithTwoImagesShowsThemAtTheirSizes() throws Exception {
    DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://items/42"))).setup().get();
    // Runs one second of main-looper time so the activity and pager can create their first
    // fragment before it is looked up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    DetailPagerAdapter pager = (DetailPagerAdapter) ((ViewPager) activity
        .findViewById(R.id.view_pager)).getAdapter();
    RecyclerView recycler = (RecyclerView) ((FeedDetailFragment) pager.getFragment(0)).getView()
        .findViewById(R.id.recycler_view);
    CommonListAdapter cards = (CommonListAdapter) recycler.getAdapter();
    long deadline = System.currentTimeMillis() + 20000;
    // Waits until the adapter holds two items, idling the looper between checks and failing after
    // 20 s.
    while (cards.getItemCount() < 2) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no detail");
      }
      Thread.sleep(10);
    }
    // Scrolling by the first child's height brings later cards into the laid-out children. Only
    // attached children are read below, so both image cards have to be among them.
    recycler.scrollBy(0, recycler.getChildAt(0).getHeight());
    shadowOf(Looper.getMainLooper()).idle();
    List<Integer> heights = new ArrayList<Integer>();
    for (int i = 0; i < recycler.getChildCount(); i++) {
      View child = recycler.getChildAt(i);
      // After scrolling, a child's index no longer matches its adapter position, so the item is
      // looked up by adapter position.
      int position = recycler.getChildAdapterPosition(child);
      if (cards.getItem(position).getListViewTemplate() == TemplateType.ARTICLE_IMAGE) {
        heights.add(child.findViewById(R.id.image).getLayoutParams().height);
      }
    }
    // For example, with widthPixels 480 the expected heights are [120, 240].
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    assertEquals(Arrays.asList(width / 4, width / 2), heights);
  }
}
