/*
 * Checks the home-screen widget against the StandInRule server, which serves a ctrbox.proto
 * response of FEED entities. WidgetRemoteViewsFactory loads the box while the test idles the main
 * looper and polls getCount against a 20 s wall-clock deadline, and only then asks for item views.
 * The first test then sends WidgetProvider an enter-detail broadcast and checks the data URI of
 * the activity it starts. The second serves one entity whose cover URL points at a written 40 by
 * 20 PNG, gets its factory from WidgetRemoteViewService, builds the item view on a worker thread
 * while the test thread keeps idling, then inflates it and checks the cover bitmap's width.
 */
package com.brarofen.ripple.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brarofen.R;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.Image;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget: its items come from the reader's box, and a tapped item opens its
 * detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

  /**
   * Serves the bytes written under host/path keys, such as api.example/api/v2/apps/ctrbox.proto.
   */
  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    // Serialised protobuf bytes with has_more false, so the box is this one page of two entities.
    server.write("api.example/api/v2/apps/ctrbox.proto", new HttpResponse.Builder().status(200).has_more(false).entity(Arrays.asList(
        new Entity.Builder().id(1L).title("first").content_type(ContentTypeEnum.ContentType.FEED).build(),
        new Entity.Builder().id(2L).title("second").content_type(ContentTypeEnum.ContentType.FEED).build()))
        .build().toByteArray());
  }

  @Test
  public void theWidgetShowsTheBoxAndATappedItemOpensItsDetail() throws Exception {
    WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory(RuntimeEnvironment.getApplication(),
        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
    factory.onCreate();
    // One 20 s wall-clock deadline bounds the wait for items.
    long deadline = System.currentTimeMillis() + 20000;
    while (factory.getCount() < 2) {
      // Results posted to the main looper are only delivered when it is idled, so the count grows
      // only inside this loop.
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no items");
      Thread.sleep(10);
    }
    // Position 1 is the second entity, so both loaded items can be turned into views.
    assertNotNull(factory.getViewAt(1));

    new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
        new Intent(WidgetProvider.ACTION_ENTER_DETAIL).putExtra(WidgetProvider.EXTRA_MODEL_ID, 2L));
    // The provider starts the activity from the application context, so the intent is read from
    // the application's shadow.
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("ripple://items/2", opened.getDataString());
  }

  @Test
  public void theWidgetShowsAnItemWithItsCover() throws Exception {
    // The file behind the cover URL's path is filled with PNG bytes before any entity referring to
    // it is served.
    File cover = server.file("img.example/cover.png");
    ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", cover);
    // Overwrites the setUp response at the same path, so this factory sees only the covered
    // entity.
    server.write("api.example/api/v2/apps/ctrbox.proto",
        new HttpResponse.Builder().status(200).has_more(false).entity(Collections.singletonList(
            new Entity.Builder().id(4L).title("covered").content_type(ContentTypeEnum.ContentType.FEED)
                .cover(Collections.singletonList(new Image.Builder().url("http://img.example/cover.png")
                    .build())).build())).build().toByteArray());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetRemoteViewService.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
    // The factory comes from a created service, not from the constructor used in the other test.
    final RemoteViewsService.RemoteViewsFactory factory = Robolectric
        .buildService(WidgetRemoteViewService.class, intent).create().get().onGetViewFactory(intent);
    factory.onCreate();
    // The same deadline covers both the loading wait and the wait for the item view below.
    long deadline = System.currentTimeMillis() + 20000;
    while (factory.getCount() < 1) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no items");
      Thread.sleep(10);
    }
    // The host asks for an item's view off the main thread, as here.
    Future<RemoteViews> item = Executors.newSingleThreadExecutor().submit(new Callable<RemoteViews>() {
      @Override public RemoteViews call() { return factory.getViewAt(0); }
    });
    // The worker thread's future is polled while the main looper is idled, so work the item view
    // waits for on that looper can run; a stuck item ends at the deadline.
    while (!item.isDone()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("the item blocks");
      Thread.sleep(10);
    }
    Context context = RuntimeEnvironment.getApplication();
    // apply inflates the RemoteViews into a real view under a throwaway FrameLayout.
    View view = item.get().apply(context, new FrameLayout(context));
    Drawable drawable = ((ImageView) view.findViewById(R.id.cover)).getDrawable();
    // The width of 40 traces back to the BufferedImage written at the cover URL.
    assertEquals(40, ((BitmapDrawable) drawable).getBitmap().getWidth());
  }
}
