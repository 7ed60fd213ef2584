/*
 * Checks three pieces that the offline proxy's answers rest on, using the cache manager created
 * after the shared start helper. One test stores a ten-byte resource for a page and reads back a
 * single byte range and a two-part range from the cached response. Another fetches a strategy
 * whose only url rule matches /a.mp4 and stores a video under it. It then clears in-memory caches
 * as a new process would and asks the offline proxy for the same file under another token, with a
 * media player's user agent. The last test rewrites a body by replacing strings in its bytes.
 */
package com.brarofen.p4.webdownload;

import static com.brarofen.p4.webdownload.P4TestSupport.get;
import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.put;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarofen.p4.webdownload.PhoenixCachedHttpResponse.FutureListener;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;
import com.brarofen.p4.webdownload.core.WebConsumptionManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerVideo;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.util.HttpResponseModifier;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.p4.webdownload.util.ResponseChannelConverter;
import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;
import com.brarofen.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the offline proxy's answers rest on: byte ranges of a stored file, a media player's
 * request found through the page's url rules, and the rules' rewriting of a stored body.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyCacheRulesTest {
  /**
   * Holds the server's files for the media test, and is deleted after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Context context;
  private WebDownloadCacheManager cache;

  @Before
  public void setUp() throws Exception {
    context = P4TestSupport.start();
    // Taken after start, so the manager is built on the context and root folder that start set up.
    cache = WebDownloadCacheManager.getInstance(context);
  }

  @Test
  public void eachByteRangeIsReadFromItsOwnOffset() throws Exception {
    String page = "http://range.example/p.html";
    String file = "http://range.example/f.bin";
    cache.cachePage(page, "range", "1.0", WebDownloadType.MUSIC);
    PageColumns columns = cache.getPageColumns(page);
    // Stores the body 0123456789 for the file under the page's row. It is ten bytes long, so every
    // Content-Range ends in /10.
    cache.cacheResource(file, columns, new PhoenixCachedHttpResponse(
        ChannelBuffers.copiedBuffer("0123456789", StandardCharsets.UTF_8), FutureListener.CLOSE),
        -1, 0);
    HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, file);

    // Ranges are inclusive: 2-4 covers offsets 2, 3 and 4, giving "234" with status 206.
    request.setHeader("Range", "bytes=2-4");
    HttpResponse single = ResponseChannelConverter.readResponseFromChannel(
        cache.getCachedHttpResponse(columns, request, null).getChannelBuffer());
    assertEquals(206, single.getStatus().getCode());
    assertEquals("bytes 2-4/10", single.getHeader("Content-Range"));
    assertEquals("234", single.getContent().toString(StandardCharsets.UTF_8));

    // Two ranges give a multipart body. Each part has its Content-Range header, a blank line and
    // its bytes. Part 6-7 must give "67", read from offset 6 and not from where part 0-1 stopped.
    request.setHeader("Range", "bytes=0-1,6-7");
    String parts = ResponseChannelConverter.readResponseFromChannel(
        cache.getCachedHttpResponse(columns, request, null).getChannelBuffer())
        .getContent().toString(StandardCharsets.UTF_8);
    assertTrue(parts, parts.contains("bytes 0-1/10\r\n\r\n01\r\n"));
    assertTrue(parts, parts.contains("bytes 6-7/10\r\n\r\n67\r\n"));
  }

  @Test
  public void mediaPlayerGetsAStoredVideoWhoseAddressChangedByTheFirstUrlRule() throws Exception {
    final String page = "http://tv.example/show.html";
    // One strategy for source tv, version 1.0. Its single rule matches path /a.mp4, with the dot
    // escaped, and has no body rewrites. The rules are a JSON string nested in JSON, hence the
    // doubled escapes.
    put(folder.getRoot(), "rules.example/hack/rules", "{\"source\":\"tv\",\"version\":\"1.0\","
        + "\"rules\":\"[{\\\"urlPattern\\\":{\\\"path\\\":\\\"/a\\\\\\\\.mp4\\\"},"
        + "\\\"cacheModifyRules\\\":[]}]\"}");
    // Port 0 lets the system choose a free port. The strategy download below reaches the server
    // through the address set here.
    StandInServer server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    StrategyColumn strategy =
        DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, page);
    // The server closes right after the strategy is fetched, so everything after comes from the
    // cache.
    server.close();
    cache.cachePage(page, strategy.identity, strategy.version, WebDownloadType.VIDEO);
    // Stored for token=1 while the player later asks with token=2. Only a match on the rule's
    // path, not the full url, can find it.
    File video = cache.cacheMediaResourceAndGetCacheFile(page, "http://cdn.example/a.mp4?token=1",
        null, DynamicStrategyManager.generateDynamicStrategy(strategy.identity, strategy.version), 0);
    Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));
    // Drops the cache manager instance, so the proxy's lookup below starts from stored data alone.
    P4TestSupport.newProcess();

    final WebConsumptionManagerVideo offline = WebConsumptionManagerVideo.getInstance(context);
    final boolean[] started = new boolean[1];
    offline.startProxy(new WebConsumptionManager.StartProxyListener() {
      @Override
      public void onProxyServerStartSuccess() {
        // Consumption of the page starts only once the proxy is up. The flag is set after it, so
        // the test waits for both.
        offline.startConsumption(page, null);
        started[0] = true;
      }

      @Override
      public void onProxyServerStartFailed(String errorMessage) {
      }

      @Override
      public void onError(String pageUrl, WebDownloadLogHelper.ErrorType type, String message) {
      }
    });
    try {
      waitFor(() -> started[0]);
      // The stagefright user agent makes this look like a request from the platform's media
      // player.
      String[] answer = get(ProxySettings.getOfflineHost().getPort(),
          "http://cdn.example/a.mp4?token=2",
          Collections.singletonMap("User-Agent", "stagefright/1.2 (Linux;Android 5.0)"));
      assertEquals("200", answer[0]);
      assertEquals("video", answer[1]);
    } finally {
      // Released off the main thread while the main looper keeps turning, so any work the release
      // posts there can finish.
      offMain(() -> {
        offline.release();
        return null;
      });
    }
  }

  @Test
  public void bodyRewriteReplacesWholeMultiByteMatchesAndSkipsOverlappingOnes() {
    ChannelBuffer body = ChannelBuffers.wrappedBuffer("a café, a cafébar".getBytes());
    ChannelBuffer rewritten = HttpResponseModifier.replaceStringsInBuffer(
        new String[] {"café", "ébar"}, new String[] {"tea", "X"}, body, false);
    byte[] bytes = new byte[rewritten.readableBytes()];
    rewritten.readBytes(bytes);
    assertEquals("a tea, a teabar", new String(bytes));
  }
}
