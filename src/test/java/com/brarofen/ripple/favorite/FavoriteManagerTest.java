/*
 * Checks the favourite manager against a server that answers favourite pushes with a protobuf
 * response carrying head 1. Each test signs in with an auth token, takes the manager from
 * CommonDataContext and waits for its first page, registers an event collector on the default
 * EventBus, adds an entity and waits for the sync-success event. The first test reads back the
 * pushed request and the stored head; the second logs out, signs in with another token and expects
 * no favourites left.
 */
package com.brarofen.ripple.favorite;

import android.os.Looper;

import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.FavorLogRequest;
import com.brarofen.api.proto.FavorLogResponse;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.favorite.model.FavoriteItem;
import com.brarofen.ripple.preference.FavoritePref;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;
import com.squareup.wire.Wire;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in reader's favourite is pushed to the server and kept, with the server's head.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

  /**
   * Host and path of the push endpoint; reading it back as a URL afterwards gives the body the
   * manager posted, parsed as a FavorLogRequest.
   */
  private static final String PUSH = "api.reader.example/api/v1/favor/push.proto";

  @Rule public StandInRule server = new StandInRule();

  /**
   * EventBus calls onEventMainThread on the main thread, so events arrive only while the test
   * idles the main looper; only each event's type is recorded.
   */
  public static class Events extends ArrayList<Object> {
    public void onEventMainThread(EventBusManager.Event event) { add(event.type); }
  }

  @Before
  public void setUp() throws Exception {
    // Status 200 with head 1 and nothing_commit false; the head is what the first test expects
    // FavoritePref to keep.
    server.write(PUSH, new FavorLogResponse.Builder().status(200).head(1L)
        .nothing_commit(false).build().toByteArray());
    AccountConfig.setWDJAuth("auth-1");
  }

  /**
   * Idles the main looper every 10 ms until the list holds the item, failing after 20 seconds with
   * what did arrive.
   */
  private void await(List<?> events, Object event) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (!events.contains(event)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no " + event + " in " + events);
      Thread.sleep(10);
    }
  }

  private FavoriteManager loadedManager() throws Exception {
    FavoriteManager manager =
        (FavoriteManager) CommonDataContext.getInstance().getServiceManager("favorite");
    // the store's answers come in order: once this page is here, the ids loaded at start are too
    final List<Object> loaded = new ArrayList<Object>();
    // Page 0 with size 1; the callback only marks the page's arrival, since its contents don't
    // matter here.
    manager.loadModels(0, 1, new FavoriteStorage.Callback<List<FavoriteItem>>() {
      @Override public void onResult(List<FavoriteItem> result) { loaded.add("page"); }
    });
    await(loaded, "page");
    return manager;
  }

  @Test
  public void aFavouriteIsPushedToTheServerAndKept() throws Exception {
    FavoriteManager manager = loadedManager();
    Events events = new Events();
    EventBus.getDefault().register(events);

    manager.add(new Model(new Entity.Builder().id(42L).title("kept").build()));
    await(events, EventBusManager.Type.FAVORITE_SYNC_SUCCESS);
    // Favourite 42 is held locally once the sync event has come.
    assertTrue(manager.get(42L));
    FavorLogRequest sent = new Wire().parseFrom(
        new URL("http://" + PUSH).openStream().readAllBytes(), FavorLogRequest.class);
    // The first log entry of the pushed request names feed 42 and marks it favoured.
    assertEquals(Long.valueOf(42L), sent.log.get(0).feed_id);
    assertEquals(Boolean.TRUE, sent.log.get(0).favor);
    assertEquals(1L, new FavoritePref().getHead());
  }

  @Test
  public void theNextReaderHasNoneOfTheFavouritesOfTheOneWhoLoggedOut() throws Exception {
    FavoriteManager manager = loadedManager();
    Events events = new Events();
    EventBus.getDefault().register(events);
    manager.add(new Model(new Entity.Builder().id(42L).title("kept").build()));
    await(events, EventBusManager.Type.FAVORITE_SYNC_SUCCESS);

    RippleApplication.getInstance().logout();
    // logout may post work to the main looper, so it is idled once before the second reader signs
    // in.
    shadowOf(Looper.getMainLooper()).idle();
    AccountConfig.setWDJAuth("auth-2");
    // With the second token, neither 42 nor any favourite count is left from the first reader.
    assertFalse(manager.get(42L));
    assertEquals(0, manager.getFavoritedCount());
  }
}
