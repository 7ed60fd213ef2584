/*
 * Serves feed entity 42, whose article holds two img tags and whose image list has two 40x20 PNGs,
 * then opens that item's detail screen. The test scrolls to the first image card, waits for its
 * bitmap and taps it, then checks that the started gallery pages two images with an "n/2"
 * indicator. setUp writes the feed response and both PNGs through the rule before any screen is
 * built. Loading finishes through posted callbacks, so the test alternates idle, which advances
 * main-looper time, with waitFor, which polls a condition. firstImage locates the card by its
 * template type, and png builds the image bytes.
 */
package com.brarofen.ripple.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on an article's loaded image opens the gallery on it, which pages the article's two
 * images.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // Both img tags point at URLs that setUp also writes, so every image the article shows has
    // bytes to fetch.
    ArticleDetail article = new ArticleDetail.Builder().content_html(
        "<img src=\"http://img.example/a.png\"><img src=\"http://img.example/b.png\">").build();
    Entity feed = new Entity.Builder().id(42L).content_type(ContentType.FEED).title("Two")
        .provider(new Entity.Builder().id(7L).title("Daily").build())
        .image(Arrays.asList(
            new Image.Builder().url("http://img.example/a.png").width(40).height(20).build(),
            new Image.Builder().url("http://img.example/b.png").width(40).height(20).build()))
        .detail(new Detail.Builder().article_detail(article).build()).build();
    // The response body is the encoded HttpResponse holding only this one entity.
    server.write("feeds.example/api/v2/feed.proto", new HttpResponse.Builder()
        .entity(Collections.singletonList(feed)).build().toByteArray());
    // Two different colours give the two images distinct bytes.
    server.write("img.example/a.png", png(0xFF0000));
    server.write("img.example/b.png", png(0x0000FF));
  }

  @Test
  public void theGalleryPagesTheArticlesTwoImages() throws Exception {
    // The controller is kept, not just the activity, so the screen can be paused, stopped and
    // destroyed at the end.
    ActivityController<DetailActivity> detailScreen = Robolectric.buildActivity(DetailActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://items/42"))).setup();
    DetailActivity detail = detailScreen.get();
    idle();
    // The first page of the detail pager is the FeedDetailFragment whose list holds the article's
    // cards.
    DetailPagerAdapter pages = (DetailPagerAdapter) ((ViewPager) detail
        .findViewById(R.id.view_pager)).getAdapter();
    final RecyclerView cards = (RecyclerView) ((FeedDetailFragment) pages.getFragment(0))
        .getView().findViewById(R.id.recycler_view);
    // The list is filled asynchronously; the test waits for more than two items before scrolling.
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return cards.getAdapter().getItemCount() > 2;
      }
    });
    // firstImage searches only attached children, so the list is first scrolled by one card's
    // height to bring the image card among them.
    cards.scrollBy(0, cards.getChildAt(0).getHeight());
    idle();
    final ImageView first = firstImage(cards);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // A BitmapDrawable shows that the image bytes have been loaded and decoded; until then the
        // drawable is null or of another type.
        return first.getDrawable() instanceof BitmapDrawable;
      }
    });
    // One more second lets the click guard and the remaining load callbacks pass before the tap.
    idle();
    first.performClick();

    // The tap starts the gallery, and the application's shadow records the intent.
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
    ActivityController<GalleryActivity> galleryScreen =
        Robolectric.buildActivity(GalleryActivity.class, open).setup();
    GalleryActivity gallery = galleryScreen.get();
    final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery);
    // The gallery's pager gets its adapter only after setup, so the test waits for it.
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return pager.getAdapter() != null;
      }
    });
    TextView indicator = (TextView) gallery.findViewById(R.id.indicator);
    assertEquals(2, pager.getAdapter().getCount());
    // The indicator is 1-based: page index 0 shows 1/2, and index 1 shows 2/2.
    assertEquals("1/2", indicator.getText().toString());
    pager.setCurrentItem(1);
    idle();
    assertEquals("2/2", indicator.getText().toString());
    // the screens close, letting go of their images
    galleryScreen.pause().stop().destroy();
    detailScreen.pause().stop().destroy();
  }

  private static ImageView firstImage(RecyclerView cards) {
    // Each attached child is mapped back to its adapter position, and cards are matched by the
    // item's template, not by view type.
    CommonListAdapter adapter = (CommonListAdapter) cards.getAdapter();
    for (int i = 0; i < cards.getChildCount(); i++) {
      View child = cards.getChildAt(i);
      if (adapter.getItem(cards.getChildAdapterPosition(child)).getListViewTemplate()
          == TemplateType.ARTICLE_IMAGE) {
        return (ImageView) child.findViewById(R.id.image);
      }
    }
    // Fails the test when no currently attached child is an ARTICLE_IMAGE card.
    throw new AssertionError("no image card");
  }

  /** A 40x20 PNG of one colour. */
  private static byte[] png(int rgb) throws Exception {
    // TYPE_INT_RGB stores no alpha, and all 800 pixels (40 by 20) get the same rgb value.
    BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 40; x++) {
      for (int y = 0; y < 20; y++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ImageIO encodes the PNG in memory, and the bytes are passed to server.write in setUp.
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /** Time runs on, so the clicks' guard, the load callbacks and the gallery's opening pass. */
  private static void idle() {
    // idleFor advances the main looper's clock by one second and runs every task that falls due by
    // then.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // The deadline is 20 seconds of wall-clock time; each pass advances the looper a second and
    // sleeps 10 ms so background threads can finish.
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      idle();
      if (System.currentTimeMillis() > deadline) {
        fail("timed out");
      }
      Thread.sleep(10);
    }
  }
}
