/*
 * Drives the follow manager for a reader who isn't signed in. The rule serves the same three
 * entities for both the top-app list and the update-time list, refresh() syncs, and the test idles
 * the main looper until FOLLOW_DATA_READY arrives. It then checks the three follows and their
 * order and the user-pref flag, and that following one app and unfollowing another leaves the
 * count at three.
 */
package com.brarofen.ripple.follow3;

import android.os.Looper;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's follows for a reader not signed in: the top apps the server suggests on the first
 * sync, then follows and unfollows kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowManagerTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * Two overloads because the bus may post a bare Type or an Event; both are recorded by type, so
   * the wait can match either.
   */
  public static class Events extends ArrayList<Object> {
    public void onEventMainThread(EventBusManager.Type type) { add(type); }
    public void onEventMainThread(EventBusManager.Event event) { add(event.type); }
  }

  /**
   * Builds an entity whose package name sits in its app detail; the title, possibly null, goes on
   * both the entity and its detail.
   */
  static Entity app(long id, String pn, String title) {
    return new Entity.Builder().id(id).title(title).detail(new Detail.Builder()
        .app_detail(new AppDetail.Builder().package_name(pn).title(title).build()).build()).build();
  }

  /**
   * Wraps the entities in an HttpResponse with status 200 and writes its protobuf bytes at the
   * path.
   */
  private void serve(String path, List<Entity> entities) throws Exception {
    server.write("api.example/" + path,
        new HttpResponse.Builder().status(200).entity(entities).build().toByteArray());
  }

  @Test
  public void aNewReaderFollowsTheTopAppsThenFollowsAndUnfollows() throws Exception {
    // The server gives one app no title; it is listed last.
    List<Entity> top = Arrays.asList(app(2, "com.example.two", "Two"), app(1, "com.example.one", "One"),
        app(4, "com.example.four", null));
    serve("api/v2/apps/topapplist.proto", top);
    // Both paths answer with the same three entities.
    serve("api/v2/apps/appsupdatetime.proto", top);
    Events events = new Events();
    EventBus.getDefault().register(events);
    FollowManager manager = RippleApplication.getInstance().getFollowManager();
    manager.refresh();
    long deadline = System.currentTimeMillis() + 20000;
    while (!events.contains(EventBusManager.Type.FOLLOW_DATA_READY)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no follows: " + events);
      Thread.sleep(10);
    }
    assertEquals(3, manager.getFollowedCount());
    List<String> packages = new ArrayList<String>();
    for (Model model : manager.getAll()) {
      packages.add(model.getPackageName());
    }
    // The order differs from the served order: one comes before two, and the untitled four is
    // last.
    assertEquals(Arrays.asList("com.example.one", "com.example.two", "com.example.four"), packages);
    // The first sync marks this device's reader as an old local user.
    assertTrue(RippleApplication.getInstance().getUserPref().isOldLocalUser());

    manager.setFollowed(new Model(app(3, "com.example.three", "Three")), true);
    manager.setFollowed(new Model(app(1, "com.example.one", "One")), false);
    assertTrue(manager.has("com.example.three"));
    assertFalse(manager.has("com.example.one"));
    // One follow added and one removed, so three stays three.
    assertEquals(3, manager.getFollowedCount());
  }
}
