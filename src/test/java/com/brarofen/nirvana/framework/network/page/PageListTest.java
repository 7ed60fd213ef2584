/*
 * Tests paging through a PageList of feed entities fetched as protobuf responses over a Volley
 * queue whose cache folder comes from the server rule. setUp publishes two pages: the first holds
 * ids 1 and 2 and names the second, and the second holds id 3 and has no more. Each test triggers
 * loads and waits until the recording listener has logged the expected number of events. It then
 * checks the log of op, position and count, and the list's items. FeedList builds each request
 * from the previous response's next_url, and apiContext hands every request the shared queue.
 */
package com.brarofen.nirvana.framework.network.page;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.nirvana.framework.network.ApiContext;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.nirvana.framework.network.ProtoRequest;
import com.brarofen.nirvana.framework.network.util.VolleyUtils;
import com.brarofen.ripple.model.FilterableList;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A PageList of feed entities loaded page by page with ProtoRequests on a Volley queue, against
 * the stand-in server; and a filtered list that follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageListTest {

  /**
   * Serves both as the list's id and as the request url when there is no previous response.
   */
  private static final String FIRST = "http://api.example/api/v2/feed.proto";

  @Rule public StandInRule server = new StandInRule();

  private RequestQueue queue;
  /**
   * Each success is logged as op@position:count and each failure as "op error". Await counts these
   * entries, so every expected callback must add exactly one.
   */
  private final List<String> events = new ArrayList<String>();

  /** Pages of entities: each names the next one. */
  private class FeedList extends PageList<HttpResponse, Entity> {
    private final ApiContext context;

    FeedList(ApiContext context) {
      super(null);
      this.context = context;
    }

    @Override public String getListID() {
      return FIRST;
    }

    @Override
    protected ApiRequest<HttpResponse> onCreateRequest(HttpResponse lastResponse,
        Response.Listener<HttpResponse> listener, Response.ErrorListener errListener) {
      // With no previous response the first page is asked for; otherwise the next_url stored in
      // the last response is followed. For the first page that is feed2.proto.
      return new ProtoRequest<HttpResponse>(Request.Method.GET,
          lastResponse == null ? FIRST : lastResponse.next_url, null, context, HttpResponse.class,
          listener, errListener);
    }

    @Override protected List<Entity> getItemsFromResponse(HttpResponse response) {
      // Copies the entities into a new list rather than handing out the response's own list.
      return new ArrayList<Entity>(response.entity);
    }

    @Override protected boolean getHasMoreFromResponse(HttpResponse response) {
      // The second page sets has_more to false, which is what makes a further loadMore do nothing.
      return response.has_more;
    }
  }

  /**
   * The queue is read through getRequestQueue on each call, so this field can be set up before
   * setUp creates the queue.
   */
  private final ApiContext apiContext = new ApiContext() {
    @Override public RequestQueue getRequestQueue() {
      return queue;
    }
    @Override public Context getContext() {
      return null;
    }
    @Override public String getCacheKeyPostfix() {
      return "test";
    }
    @Override public Map<String, String> getCommonParams() {
      return Collections.singletonMap("udid", "u1");
    }
    @Override public Map<String, String> getHeaders() {
      return null;
    }
  };

  private final DataLoadListener<Entity> recorder = new DataLoadListener<Entity>() {
    @Override public void onLoadingStart(Op op) {}
    @Override public void onLoadingSuccess(Op op, OpData<Entity> data) {
      // For example, "ADD@2:1" means an ADD that placed 1 new item at position 2, after the two
      // already held.
      events.add(op + "@" + data.position + ":" + data.newData.size());
    }
    @Override public void onLoadingError(Op op, Exception error) {
      events.add(op + " error");
    }
  };

  @Before
  public void setUp() throws Exception {
    // Page one holds ids 1 and 2, has_more true, and points at feed2. Page two holds id 3, has no
    // next url, and has_more false.
    page("feed.proto", "http://api.example/api/v2/feed2.proto", true, 1L, 2L);
    page("feed2.proto", null, false, 3L);
    queue = VolleyUtils.newRequestQueue(server.newFolder("cache"), "test", 1 << 20, 1);
  }

  @After
  public void tearDown() throws Exception {
    // Stops the queue's dispatcher threads so they do not keep running into the next test.
    queue.stop();
  }

  @Test
  public void loadsTwoPagesThenHasNoMore() throws Exception {
    FeedList list = new FeedList(apiContext);
    list.registerDataLoadListener(recorder);
    list.loadMore();
    await(1);
    list.loadMore();
    await(2);
    // The second page lands at position 2 because the first page's two items are already in the
    // list.
    assertEquals(Arrays.asList("ADD@0:2", "ADD@2:1"), events);
    assertEquals(Arrays.asList(1L, 2L, 3L), ids(list.getItems()));
    assertFalse(list.hasMore());
    // Checked at once without await: with hasMore false the call logs nothing, so the count stays
    // at 2.
    list.loadMore();
    assertEquals(2, events.size());
  }

  @Test
  public void afterAFailedRefreshLoadMoreAddsTheNextPage() throws Exception {
    FeedList list = new FeedList(apiContext);
    list.registerDataLoadListener(recorder);
    list.loadMore();
    await(1);
    // The server fails the refresh once, then answers again.
    server.file("api.example/api/v2/feed.proto").delete();
    list.refresh();
    await(2);
    // Writes the first page back. The loadMore that follows still asks for the next page, as the
    // expected ADD@2:1 shows.
    page("feed.proto", "http://api.example/api/v2/feed2.proto", true, 1L, 2L);
    list.loadMore();
    await(3);
    assertEquals(Arrays.asList("ADD@0:2", "REFRESH error", "ADD@2:1"), events);
    // The failed refresh left ids 1 and 2 and the next-page state in place, so loadMore appends id
    // 3 after them.
    assertEquals(Arrays.asList(1L, 2L, 3L), ids(list.getItems()));
  }

  @Test
  public void filteredListFollowsAndRefreshStartsItsProcessorAgain() throws Exception {
    FeedList feed = new FeedList(apiContext);
    // keeps each id once over all pages, until cleared
    FilterableList<Entity> unique = new FilterableList<Entity>(feed, new DataList.DataProcessor<Entity>() {
      private final List<Long> seen = new ArrayList<Long>();
      @Override public List<Entity> generate(List<Entity> newList) {
        List<Entity> result = new ArrayList<Entity>();
        for (Entity entity : newList) {
          // Compares boxed Long ids with equals through contains, so an id seen on any earlier
          // page is dropped.
          if (!seen.contains(entity.id)) {
            seen.add(entity.id);
            result.add(entity);
          }
        }
        return result;
      }
      // Refresh must call this before the reloaded page reaches generate. Otherwise ids 1 and 2
      // would both be dropped as already seen and the refresh would carry 0 items, not the logged
      // 2.
      @Override public void clear() {
        seen.clear();
      }
    });
    unique.registerDataLoadListener(recorder);
    unique.loadMore();
    await(1);
    unique.refresh();
    await(2);
    // The refresh reloads the first page, so the list still holds just ids 1 and 2, not a doubled
    // set.
    assertEquals(Arrays.asList("ADD@0:2", "REFRESH@2:2"), events);
    assertEquals(Arrays.asList(1L, 2L), ids(unique.getItems()));
  }

  private void await(int count) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20000;
    // Idles the main looper each round so Volley's responses, delivered on the main thread, reach
    // the list and the listener.
    while (events.size() < count) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no page; " + events);
      }
      Thread.sleep(10);
    }
  }

  private static List<Long> ids(List<Entity> entities) {
    // Ids in list order, so list equality checks both the content and the order of items.
    List<Long> ids = new ArrayList<Long>();
    for (Entity entity : entities) {
      ids.add(entity.id);
    }
    return ids;
  }

  private void page(String name, String next, boolean more, Long... ids)
      throws Exception {
    List<Entity> entities = new ArrayList<Entity>();
    for (Long id : ids) {
      entities.add(new Entity.Builder().id(id).title("t" + id).build());
    }
    // Stored under the path the feed urls point at. A null next marks the last page.
    server.write("api.example/api/v2/" + name, new HttpResponse.Builder().entity(entities)
        .next_url(next).has_more(more).build().toByteArray());
  }
}
