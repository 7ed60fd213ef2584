/*
 * Loads the box list through RippleApiList and checks its items. setUp writes a protobuf
 * HttpResponse with two entities and has_more false under the box path, then starts TestRippleApp.
 * The test calls loadMore, records each listener callback as a string and polls the main looper
 * until one arrives. It then checks the operation and count, the titles, the rewritten intents and
 * that no page remains.
 */
package com.brarofen.ripple_framework.model;

import android.os.Looper;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The box list at the URL Urls names, loaded through the registry's API context from the stand-in
 * server, which the setting points the app's hosts at; the server's "wdj://" intents come out as
 * the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class RippleApiListTest {

  @Rule public StandInRule server = new StandInRule();

  private TestRippleApp rippleApp;
  private final List<String> events = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    List<Entity> entities = new ArrayList<Entity>();
    entities.add(new Entity.Builder().id(1L).title("first")
        .action(new Action.Builder().intent("wdj://apps/detail/com.example.game").build()).build());
    entities.add(new Entity.Builder().id(2L).title("second")
        .action(new Action.Builder().intent("wdj://search").build()).build());
    // The response is serialised with toByteArray. has_more false means this single page is the
    // whole list.
    server.write("api.example/api/v2/apps/anonbox.proto",
        new HttpResponse.Builder().entity(entities).has_more(false).build().toByteArray());
    rippleApp = TestRippleApp.start();
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void loadsTheBoxFromTheStandIn() throws Exception {
    RippleApiList list = new RippleApiList(Urls.getBoxUrl(), null);
    list.registerDataLoadListener(new DataLoadListener<Model>() {
      @Override public void onLoadingStart(Op op) {}
      @Override public void onLoadingSuccess(Op op, OpData<Model> data) {
        // Records the operation and page size, for example ADD:2 for the two entities of the first
        // load.
        events.add(op + ":" + data.newData.size());
      }
      @Override public void onLoadingError(Op op, Exception error) {
        // Errors are recorded too, which ends the loop early and puts the error in the failed
        // assert's message.
        events.add(op + " error " + error);
      }
    });
    list.loadMore();
    long deadline = System.currentTimeMillis() + 20000;
    // Idles the main looper, where the listener callbacks arrive, and gives up after 20 seconds.
    while (events.isEmpty()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no box");
      }
      Thread.sleep(10);
    }
    assertEquals(Arrays.asList("ADD:2"), events);
    assertEquals("first", list.getItem(0).getTitle());
    assertEquals("ripple://apps/com.example.game", list.getItem(0).getAction().intent);
    assertEquals("ripple://search", list.getItem(1).getAction().intent);
    // With has_more false, no next page remains.
    assertFalse(list.hasMore());
  }
}
