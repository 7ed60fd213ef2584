package com.brarofen.ripple.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    File data = folder.newFolder("data");
    File box = new File(data, "api.example/api/v2/apps/ctrbox.proto");
    box.getParentFile().mkdirs();
    Files.write(box.toPath(), new HttpResponse.Builder().status(200).has_more(false).entity(Arrays.asList(
        new Entity.Builder().id(1L).title("first").content_type(ContentTypeEnum.ContentType.FEED).build(),
        new Entity.Builder().id(2L).title("second").content_type(ContentTypeEnum.ContentType.FEED).build()))
        .build().toByteArray());
    server = new StandInServer(data, 0);
    StandInServer.pointJvmAt(server.getAddress());
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  @Test
  public void theWidgetShowsTheBoxAndATappedItemOpensItsDetail() throws Exception {
    WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory(RuntimeEnvironment.getApplication(),
        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
    factory.onCreate();
    long deadline = System.currentTimeMillis() + 20000;
    while (factory.getCount() < 2) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no items");
      Thread.sleep(10);
    }
    assertNotNull(factory.getViewAt(1));

    new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
        new Intent(WidgetProvider.ACTION_ENTER_DETAIL).putExtra(WidgetProvider.EXTRA_MODEL_ID, 2L));
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("ripple://items/2", opened.getDataString());
  }
}
