/*
 * Checks offline reading through the app's OfflineManager under Robolectric. One test writes a
 * feed response, reads feed 7 through getOfflineFeed, deletes the response file, reads again and
 * expects the same title both times. The other serves a PNG and a feed whose entity has that PNG
 * as its cover, marks Wi-Fi as connected, starts offline caching for that entity and polls
 * isOfflined until it turns true. Both tests poll by idling the main looper between checks, so
 * work queued there can run, and fail once a time limit passes.
 */
package com.brarofen.ripple.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.Image;
import com.brarofen.account.AccountConfig;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline reading: a feed read once comes from the device the next time, with the server's copy gone.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * Polls until the callback list holds count results and returns the count-th one (index count -
   * 1), so await(results, 2) returns the second delivery. Between checks it drains the main looper
   * and sleeps 10 ms, and it fails with "no feed" once 20 s have passed.
   */
  private Model await(List<Model> results, int count) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (results.size() < count) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no feed");
      Thread.sleep(10);
    }
    return results.get(count - 1);
  }

  @Test
  public void aFeedReadOnceIsReadFromTheDeviceNextTime() throws Exception {
    // The response file is written before the first read, and deleting this same file later is
    // what leaves only the device's copy for the second read.
    File feed = server.file("feeds.example/api/v2/feed.proto");
    // A 200 response holding one FEED entity, id 7 and titled "kept"; the id matches the one
    // passed to getOfflineFeed.
    Files.write(feed.toPath(), new HttpResponse.Builder().status(200)
        .entity(Collections.singletonList(
        new Entity.Builder().id(7L).title("kept").content_type(ContentTypeEnum.ContentType.FEED)
            .datePublished(System.currentTimeMillis()).build())).build().toByteArray());
    OfflineManager manager = RippleApplication.getInstance().getOfflineManager();
    final List<Model> results = new ArrayList<Model>();
    // Both calls share this callback and list, so the second read's result is results.get(1).
    Callback<Model> callback = new Callback<Model>() {
      @Override public void onResult(Model model) { results.add(model); }
    };
    manager.getOfflineFeed(7L, callback);
    assertEquals("kept", await(results, 1).getTitle());
    // With the file gone, the second call can only return "kept" if the first read stored the feed
    // on the device.
    feed.delete();
    manager.getOfflineFeed(7L, callback);
    assertEquals("kept", await(results, 2).getTitle());
  }

  @Test
  public void anItemWithAnImageGetsReadyOnWifi() throws Exception {
    // A 30×20 PNG is written at img.example/pic.png, which is the URL the entity's cover points
    // to.
    ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png",
        server.file("img.example/pic.png"));
    Entity entity = new Entity.Builder().id(9L).title("pictured")
        .content_type(ContentTypeEnum.ContentType.FEED).cover(Collections.singletonList(
            new Image.Builder().url("http://img.example/pic.png").build())).build();
    server.write("api.example/api/v2/feed.proto", new HttpResponse.Builder().status(200)
        .entity(Collections.singletonList(entity)).build().toByteArray());
    AccountConfig.setWDJAuth("auth-1");
    ConnectivityManager cm = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Robolectric's ConnectivityManager shadow reports a connected Wi-Fi network, which is the
    // condition the test's name ties to an item getting ready.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    OfflineManager manager = RippleApplication.getInstance().getOfflineManager();
    // This is checked before startOffline so that the later true value comes from this run.
    assertFalse(manager.isOfflined(9L));
    manager.startOffline(Collections.singletonList(new Model(entity)));
    // Polls the same way as await, but allows 30 s and fails with "not ready".
    long deadline = System.currentTimeMillis() + 30000;
    while (!manager.isOfflined(9L)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("not ready");
      Thread.sleep(10);
    }
  }
}
