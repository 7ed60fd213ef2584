/*
 * Exercises the web download service through its AIDL binder and the managers behind it. The
 * server holds page rules, a page with its style sheet, and media files. setUp prepares the app
 * state, writes those files, creates the service and binds api to it; tearDown releases the
 * service and the web page consumption manager off the main thread. Several tests drive WebViews
 * by hand through Robolectric shadows: they finish pages, call the JavaScript interfaces the
 * workers register, and answer their callbacks, then wait for results on the main looper. Others
 * check the cache tables, strategy versions and the kept play rules script.
 */
package com.brarofen.p4.webdownload;

import static com.brarofen.p4.webdownload.P4TestSupport.get;
import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.pageWebView;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.PhoenixCachedHttpResponse.FutureListener;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.PageColumns;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;
import com.brarofen.p4.webdownload.core.WebConsumptionManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerWebPage;
import com.brarofen.p4.webdownload.download.WebDownloadWorkerMusic;
import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.p4.webdownload.download.bridge.IVideoWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.IVideoWebDownloadManager.VideoSrcResponse;
import com.brarofen.p4.webdownload.download.bridge.VideoBaseWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.VideoWebDownloadInfo;
import com.brarofen.p4.webdownload.download.video.PlayExpJsRulesManager;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.p4.webdownload.download.bridge.IMusicWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.IMusicWebDownloadManager.AudioSrcResponse;
import com.brarofen.p4.webdownload.download.bridge.MusicWebDownloadManager;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.standin.StandInRule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.netty.buffer.ChannelBuffers;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The download service's jobs: a page loaded through the download proxy is stored with its
 * resources, and the offline proxy serves it back with the server gone.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDownloadServiceTest {
  private static final String PAGE = "http://pages.example/index.html";
  private static final String STYLE = "http://pages.example/style.css";

  @Rule public StandInRule server = new StandInRule();
  private WebDownloadService service;
  private IWebDownloadInterface api;
  private Context context;

  @Before
  public void setUp() throws Exception {
    context = P4TestSupport.start();
    // Rules for source pages, version 1.0: one url rule matching /index.html, with no body
    // rewrites.
    server.write("rules.example/hack/rules", "{\"source\":\"pages\",\"version\":\"1.0\","
        + "\"rules\":\"[{\\\"urlPattern\\\":{\\\"path\\\":\\\"/index\\\\\\\\.html\\\"},"
        + "\\\"cacheModifyRules\\\":[]}]\"}");
    server.write("pages.example/index.html", "<html><link href=style.css></html>");
    server.write("pages.example/style.css", "body{color:red}");
    service = Robolectric.buildService(WebDownloadService.class).create().get();
    // Wraps the service's binder so tests call it through the same interface a client process
    // would.
    api = IWebDownloadInterface.Stub.asInterface(service.onBind(new Intent()));
  }

  @After
  public void tearDown() throws Exception {
    offMain(() -> {
      // Run through offMain so the main looper keeps turning while both releases wait on their
      // work.
      ReflectionHelpers.callInstanceMethod(service, "release");
      WebConsumptionManagerWebPage.getInstance(context).release();
      return null;
    });
  }

  @Test
  public void pageStoredWithResourcesIsServedOfflineThroughTheProxy() throws Exception {
    final WebDownloadPage page = new WebDownloadPage(PAGE, WebDownloadType.WEB_PAGE);
    // Started off the main thread, as the app's callers do. The page's row appears only later,
    // hence the wait below.
    offMain(() -> {
      api.startDownload(page);
      return null;
    });
    waitFor(() -> WebDownloadCacheManager.getInstance(context).getPageColumns(PAGE) != null);
    // The page's WebView loads the page and its style sheet through the download proxy.
    int downloadPort = ProxySettings.getDownloadHost().getPort();
    assertEquals("200", get(downloadPort, PAGE, Collections.<String, String>emptyMap())[0]);
    // The Referer names the page the style sheet belongs to. The offline request for it sends the
    // same header.
    assertEquals("body{color:red}",
        get(downloadPort, STYLE, Collections.singletonMap("Referer", PAGE))[1]);
    // The page counts as downloaded and its stored size is above zero once its resources are kept.
    assertTrue(offMain(() -> api.isPageDownloaded(page) && api.getPageSize(page) > 0));

    server.close();
    // With the server closed and the in-memory caches dropped, the offline answers can only come
    // from what was stored.
    P4TestSupport.newProcess();
    final WebConsumptionManagerWebPage offline = WebConsumptionManagerWebPage.getInstance(context);
    final boolean[] started = new boolean[1];
    offline.startProxy(new WebConsumptionManager.StartProxyListener() {
      @Override
      public void onProxyServerStartSuccess() {
        offline.startConsumption(PAGE, null);
        started[0] = true;
      }

      @Override
      public void onProxyServerStartFailed(String errorMessage) {
      }

      @Override
      public void onError(String pageUrl, com.brarofen.p4.webdownload.util.WebDownloadLogHelper.ErrorType errorType, String errorMessage) {
      }
    });
    waitFor(() -> started[0]);
    int offlinePort = ProxySettings.getOfflineHost().getPort();
    // Returned byte for byte, since the page's rule has no body rewrites.
    assertEquals("<html><link href=style.css></html>",
        get(offlinePort, PAGE, Collections.<String, String>emptyMap())[1]);
    assertEquals("body{color:red}",
        get(offlinePort, STYLE, Collections.singletonMap("Referer", PAGE))[1]);
    // Not stored: on a mobile network (Robolectric's) the offline proxy closes such a request.
    try {
      get(offlinePort, "http://pages.example/other.css", Collections.singletonMap("Referer", PAGE));
      // Reached only if the request for the unstored resource did not fail.
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void anHttpsResourceLoadsThroughTheDownloadProxy() throws Exception {
    final WebDownloadPage page = new WebDownloadPage(PAGE, WebDownloadType.WEB_PAGE);
    offMain(() -> {
      api.startDownload(page);
      return null;
    });
    waitFor(() -> WebDownloadCacheManager.getInstance(context).getPageColumns(PAGE) != null);
    int downloadPort = ProxySettings.getDownloadHost().getPort();
    // The server holds one file under host and path, so the https url of the style sheet gives the
    // same body as the http one.
    assertEquals("body{color:red}", get(downloadPort, "https://pages.example/style.css",
        Collections.singletonMap("Referer", PAGE))[1]);
  }

  @Test
  public void musicDownloadFindsTheAudioSourceAndAPlaceToKeepIt() throws Exception {
    // Registers the service's binder, so the music manager's bind reaches this service.
    bindService();
    final String song = "http://music.example/song.html";
    String audio = "http://media.example/song.mp3";
    // blockDownload waits for an answer, so it runs on its own thread while the test drives the
    // page.
    Future<AudioSrcResponse> response = Executors.newSingleThreadExecutor().submit(
        () -> MusicWebDownloadManager.getInstance(context).blockDownload(song));
    // A WebView exists only while a downloader is busy, so this waits until the song's page is
    // being loaded.
    waitFor(() -> pageWebView(service) != null);
    // The page finishes loading; its script asks for the local address of the audio it found,
    // as its player would, and sends it.
    WebView page = pageWebView(service);
    assertEquals(song, shadowOf(page).getLastLoadedUrl());
    shadowOf(page).getWebViewClient().onPageFinished(page, song);
    WebDownloadWorkerMusic script =
        (WebDownloadWorkerMusic) shadowOf(page).getJavascriptInterface("NativeCallback");
    // The script sends back the local address made from the audio url. The response's audioSrc
    // equals the original url, so that address is mapped back to it.
    script.sendToNative("onfetchsrc", "{\"src\":\"" + script.customAudioSource(audio) + "\"}");
    waitFor(response::isDone);

    assertEquals(IMusicWebDownloadManager.StatusCode.OK, response.get().statusCode);
    assertEquals(audio, response.get().audioSrc);
    // The file lies in the song page's cache folder, named after the decimal hashCode of the audio
    // url.
    assertEquals(new File(WebDownloadDatabaseHelper.PageColumns.getCacheDir(song),
        String.valueOf(audio.hashCode())).getPath(), response.get().downloadFilePath);
  }

  @Test
  public void aSecondWaitForTheSameSongReleasesTheFirstAsCancelled() throws Exception {
    bindService();
    final String song = "http://music.example/song.html";
    final MusicWebDownloadManager music = MusicWebDownloadManager.getInstance(context);
    Future<AudioSrcResponse> first =
        Executors.newSingleThreadExecutor().submit(() -> music.blockDownload(song));
    waitFor(() -> pageWebView(service) != null);
    // A second wait for the same song, started while the first still waits on its page.
    Future<AudioSrcResponse> second =
        Executors.newSingleThreadExecutor().submit(() -> music.blockDownload(song));
    waitFor(first::isDone);
    assertEquals(IMusicWebDownloadManager.StatusCode.CANCELLED, first.get().statusCode);
    // Cancelling lets the second wait return too, so its thread ends before the test does.
    music.cancelDownload(song);
    waitFor(second::isDone);
  }

  @Test
  public void videoDownloadReadsTheM3u8PlaylistIntoItsSegments() throws Exception {
    // Master playlist with two variants. The one at 900000 bandwidth is taken, its absolute path
    // /v/high.m3u8 resolved against the master's host.
    server.write("media.example/v/index.m3u8", "#EXTM3U\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=900000\n/v/high.m3u8\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=100000\n/v/low.m3u8\n");
    final String video = "http://video.example/watch.html";
    VideoSrcResponse result = downloadM3u8Video(video);

    assertEquals(IVideoWebDownloadManager.StatusCode.OK, result.statusCode);
    for (VideoWebDownloadInfo.Video part : result.videoInfo.videos) {
      assertEquals("HIGH", part.quality);
      assertEquals(WebDownloadDatabaseHelper.PageColumns.getCacheDir(video).getPath(),
          new File(part.downloadPath).getParent());
    }
    // The variant's two segments come first, then the variant playlist itself.
    assertEquals(Arrays.asList("http://media.example/v/high0.ts", "http://media.example/v/high1.ts",
        "http://media.example/v/high.m3u8"), urls(result));
  }

  @Test
  public void aVariantNamedWithoutAPathIsReadFromTheMasterPlaylistsFolder() throws Exception {
    // A bare name, resolved against the master playlist's folder /v/, gives the same urls as the
    // absolute path above.
    server.write("media.example/v/index.m3u8", "#EXTM3U\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=900000\nhigh.m3u8\n");
    VideoSrcResponse result = downloadM3u8Video("http://video.example/watch.html");

    assertEquals(Arrays.asList("http://media.example/v/high0.ts", "http://media.example/v/high1.ts",
        "http://media.example/v/high.m3u8"), urls(result));
  }

  /**
   * Downloads VIDEO, whose page's script finds http://media.example/v/index.m3u8, until the
   * service answers; the variant high.m3u8 holds two segments.
   */
  private VideoSrcResponse downloadM3u8Video(String video) throws Exception {
    bindService();
    // Removes the kept rules file so the rules, version 3 with the script find();, are fetched
    // from the server.
    new File(PlayExpJsRulesManager.LOCAL_FILE_FOLDER, "playExpRules").delete();
    server.write("flv.videohub.example/hack/rules", "{\"version\":\"3\",\"rules\":\"find();\"}");
    server.write("media.example/v/high.m3u8",
        "#EXTM3U\n#EXTINF:9.5,\nhigh0.ts\n#EXTINF:4,\nhigh1.ts\n#EXT-X-ENDLIST\n");
    final VideoSrcResponse[] result = new VideoSrcResponse[1];
    // The callback may run on another thread. The result array is only read after waitFor sees it
    // filled.
    VideoBaseWebDownloadManager.getInstance(context).startDownloadAsync(video, false,
        response -> result[0] = response);
    waitFor(() -> pageWebView(service) != null);
    // The page: its title comes, the rules script is run in it, its script reports ready, the
    // page finishes, and the app asks the script for all videos, which it answers.
    final WebView page = pageWebView(service);
    shadowOf(page).getWebChromeClient().onReceivedTitle(page, "watch");
    // The rules script is run in the page only after its title arrives, as a javascript: url.
    waitFor(() -> "javascript:find();".equals(shadowOf(page).getLastLoadedUrl()));
    final WebViewJavascriptBridge script = (WebViewJavascriptBridge) shadowOf(page)
        .getJavascriptInterface("_WebViewJavascriptBridge");
    script._handleMessageFromJs(null, null, null, null, "onready");
    shadowOf(page).getWebViewClient().onPageFinished(page, video);
    waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("loadAllVideos"));
    // The id the app put in its loadAllVideos call. The reply must carry it so the bridge routes
    // it to the right callback.
    Matcher callback = Pattern.compile("java_cb_[0-9]+").matcher(shadowOf(page).getLastLoadedUrl());
    assertTrue(callback.find());
    // Answered off the main thread while the main looper keeps turning, so work the reply posts
    // there can run.
    offMain(() -> {
      script._handleMessageFromJs(null, callback.group(), "{\"videos\":[{\"fileType\":\"M3U8\","
          + "\"quality\":\"HIGH\",\"url\":\"http://media.example/v/index.m3u8\"}]}", null, null);
      return null;
    });
    waitFor(() -> result[0] != null);
    return result[0];
  }

  private static List<String> urls(VideoSrcResponse response) {
    List<String> urls = new ArrayList<>();
    // A response without video info yields an empty list, so the comparison fails rather than
    // throwing.
    if (response.videoInfo != null) {
      for (VideoWebDownloadInfo.Video part : response.videoInfo.videos) {
        urls.add(part.url);
      }
    }
    return urls;
  }

  @Test
  public void serviceAnswersFromThePageResourceAndStrategyTables() throws Exception {
    WebDownloadCacheManager cache = WebDownloadCacheManager.getInstance(context);
    String pageUrl = "http://tables.example/a.html";
    String css = "http://tables.example/a.css";
    assertTrue(cache.addDynamicStrategy("tables", "tables1.0", "1.0") > 0);
    assertTrue(cache.cachePage(pageUrl, "tables", "1.0", WebDownloadType.WEB_PAGE));
    PageColumns columns = cache.getPageColumns(pageUrl);
    // The body "abc" is 3 bytes, which is the page size asserted below.
    assertTrue(cache.cacheResource(css, columns, new PhoenixCachedHttpResponse(
        ChannelBuffers.copiedBuffer("abc", StandardCharsets.UTF_8), FutureListener.CLOSE), -1, 0));
    final WebDownloadPage page = new WebDownloadPage(pageUrl, WebDownloadType.WEB_PAGE);

    assertTrue(offMain(() -> api.isPageDownloaded(page)));
    assertEquals(3L, (long) offMain(() -> api.getPageSize(page)));
    // The only strategy stored for tables is the one added above, with file name tables1.0, and
    // asking with version 1.3 returns it.
    assertEquals("tables1.0", cache.getPageLatestDownloadStrategy("tables", "1.3").fileName);
    // Reads the page's row through the content provider by its id, checking that the provider sees
    // the same table.
    Cursor row = context.getContentResolver().query(
        ContentUris.withAppendedId(PageColumns.CONTENT_URI, columns.id), null, null, null, null);
    assertTrue(row.moveToFirst());
    assertEquals(pageUrl, row.getString(row.getColumnIndex(PageColumns.COLUMN_URL)));
    row.close();
    offMain(() -> {
      // Deleting removes the row, the size and the page's cache folder, as the three checks after
      // it show.
      api.delete(page);
      return null;
    });
    assertNull(cache.getPageColumns(pageUrl));
    assertFalse(offMain(() -> api.isPageDownloaded(page)));
    assertEquals(0L, (long) offMain(() -> api.getPageSize(page)));
    assertFalse(PageColumns.getCacheDir(pageUrl).exists());
  }

  @Test
  public void jsRulesAreFetchedAndKeptAndTheNewestStrategyIsTaken() throws Exception {
    String rules = "[{\"urlPattern\":{\"path\":\"/a\\\\.mp4\"},\"cacheModifyRules\":[]}]";
    String shop = "http://shop.example/p.html";
    server.write("rules.example/hack/rules", strategy("1.0", rules));
    StrategyColumn first = DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, shop);
    server.write("rules.example/hack/rules", strategy("1.2", rules));
    StrategyColumn minor = DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, shop);
    server.write("rules.example/hack/rules", strategy("2.0", rules));
    StrategyColumn major = DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, shop);
    // 1.0 then 1.2 keeps the same row, now at version 1.2. Going to 2.0 creates a new row with a
    // new id.
    assertEquals(first.id, minor.id);
    assertEquals("1.2", minor.version);
    assertNotEquals(first.id, major.id);
    DynamicStrategy strategy = DynamicStrategyManager.generateDynamicStrategy("shop", "2.0");
    // The rule matches on the path alone, so the query string is ignored: index 0 for /a.mp4, and
    // -1 where no rule matches.
    assertEquals(0, strategy.getUrlRuleIndexInStrategy("http://cdn.example/a.mp4?token=1"));
    assertEquals(-1, strategy.getUrlRuleIndexInStrategy("http://cdn.example/b.mp4"));

    // Removes the kept rules so the first load must fetch version 7 from the server.
    new File(PlayExpJsRulesManager.LOCAL_FILE_FOLDER, "playExpRules").delete();
    server.write("flv.videohub.example/hack/rules", "{\"version\":\"7\",\"rules\":\"f();\"}");
    final String[] loaded = new String[2];
    PlayExpJsRulesManager.LoadJavascriptCallback callback =
        new PlayExpJsRulesManager.LoadJavascriptCallback() {
      @Override
      public void onSuccess(String js, String version) {
        loaded[0] = js;
        loaded[1] = version;
      }

      @Override
      public void onFail(String error) {
      }
    };
    PlayExpJsRulesManager.getInstance().asyncLoadPlayExpJs(context, true, callback);
    waitFor(() -> loaded[0] != null);
    assertEquals("f();/7", loaded[0] + "/" + loaded[1]);
    // Kept: with the server gone the next load answers at once from what was kept.
    server.close();
    loaded[0] = null;
    // Asserted without waiting: with the server closed, the callback already ran within the call,
    // from the kept copy.
    PlayExpJsRulesManager.getInstance().asyncLoadPlayExpJs(context, true, callback);
    assertEquals("f();", loaded[0]);
  }

  private static String strategy(String version, String rules) {
    // The rules are quoted as a JSON string, so they sit nested inside the outer JSON object.
    return "{\"source\":\"shop\",\"version\":\"" + version + "\",\"rules\":"
        + JSONObject.quote(rules) + "}";
  }

  private void bindService() {
    // Without this, a bindService to the service's component would not reach the service instance
    // made in setUp.
    shadowOf((Application) context).setComponentNameAndServiceForBindService(
        new ComponentName(context, WebDownloadService.class), service.onBind(new Intent()));
  }
}
