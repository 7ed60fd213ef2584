/*
 * Drives the download button of PlayExpVideoDownloadActivity end to end under Robolectric. setUp
 * starts the test app and the p4 module, runs a local server over a temporary folder and points
 * the JVM at it, gives the data dir disk stats, and binds WebDownloadService so that the app's
 * bind reaches the test's instance. The test serves the rules and a clip, clicks download, and
 * then acts out the page's side by hand: the title, the ready message, the finished page, and an
 * answer to the video query naming the clip's URL. It then waits for the download manager to
 * report SUCCESS for the page URL and looks for the clip's bytes in the page's cache folder.
 */
package com.brarofen.ripple.video;

import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.pageWebView;
import static com.brarofen.p4.webdownload.P4TestSupport.put;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.brarofen.R;
import com.brarofen.p4.webdownload.P4TestSupport;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerWebPage;
import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.p4.webdownload.download.video.PlayExpJsRulesManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web video screen's download button: the app's download manager has the page's video found
 * by the web download service and fetches it into the page's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExpVideoDownloadActivityTest {

  /**
   * The root holding the files that put writes, keyed as host followed by path.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;
  private WebDownloadService service;
  private TestRippleApp rippleApp;
  private String pageUrl;

  @Before
  public void setUp() throws Exception {
    rippleApp = TestRippleApp.start();
    Application app = P4TestSupport.start();
    server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    // Registers StatFs figures for the data dir, so code that queries its free space gets these
    // numbers.
    ShadowStatFs.registerStats(app.getDataDir(), 1000, 1000, 1000);
    service = Robolectric.buildService(WebDownloadService.class).create().get();
    // Robolectric answers bindService for this component with this service's binder, so the app
    // talks to the instance the test holds.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, WebDownloadService.class), service.onBind(new Intent()));
  }

  @After
  public void tearDown() throws Exception {
    offMain(() -> {
      // the module's pages are kept for the whole run: the page goes
      if (pageUrl != null) {
        // pageUrl is null if the test failed before the page loaded, and then no delete is sent;
        // the delete goes through the same AIDL interface a bound client uses.
        IWebDownloadInterface.Stub.asInterface(service.onBind(new Intent()))
            .delete(new WebDownloadPage(pageUrl, WebDownloadType.VIDEO));
      }
      // release is called by reflection, and before the app stops, so the service lets go of its
      // resources while the app is still up.
      ReflectionHelpers.callInstanceMethod(service, "release");
      WebConsumptionManagerWebPage.getInstance(rippleApp.app).release();
      return null;
    });
    // The app is stopped and the server closed only after the service and manager have been
    // released.
    rippleApp.stop();
    server.close();
  }

  @Test
  public void downloadButtonFetchesThePagesVideo() throws Exception {
    // Removes the stored rules file, so no earlier run's file stands in place of the rules served
    // below.
    new File(PlayExpJsRulesManager.LOCAL_FILE_FOLDER, "playExpRules").delete();
    // The served rules match any path (".*") and change no cache entries; the escaping makes
    // "rules" a JSON string that itself holds an array.
    put(folder.getRoot(), "rules.example/hack/rules", "{\"source\":\"pages\",\"version\":\"1.0\","
        + "\"rules\":\"[{\\\"urlPattern\\\":{\\\"path\\\":\\\".*\\\"},"
        + "\\\"cacheModifyRules\\\":[]}]\"}");
    // The script "find();" in these rules is what later appears as the javascript: URL awaited
    // below.
    put(folder.getRoot(), "flv.videohub.example/hack/rules",
        "{\"version\":\"3\",\"rules\":\"find();\"}");
    // The clip's body is plain text, so the cache check can compare file contents as UTF-8
    // strings.
    put(folder.getRoot(), "media.example/v/clip.mp4", "the clip's bytes");
    PlayExpVideoDownloadActivity activity =
        Robolectric.setupActivity(PlayExpVideoDownloadActivity.class);
    activity.findViewById(R.id.download).performClick();

    // The page (the screen's chosen source) as the service loads it: its title comes, the rules
    // script runs, its script reports ready, it finishes, and it answers the ask for its videos.
    waitFor(() -> pageWebView(service) != null);
    final WebView page = pageWebView(service);
    // The URL recorded here is the key for the download lookup, the cache folder and the delete in
    // tearDown.
    pageUrl = shadowOf(page).getLastLoadedUrl();
    shadowOf(page).getWebChromeClient().onReceivedTitle(page, "clip");
    waitFor(() -> "javascript:find();".equals(shadowOf(page).getLastLoadedUrl()));
    final WebViewJavascriptBridge script = (WebViewJavascriptBridge) shadowOf(page)
        .getJavascriptInterface("_WebViewJavascriptBridge");
    script._handleMessageFromJs(null, null, null, null, "onready");
    shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
    waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("loadAllVideos"));
    // The loadAllVideos call carries a callback name made of java_cb_ and digits; the answer must
    // be sent back under that same name.
    Matcher callback = Pattern.compile("java_cb_[0-9]+").matcher(shadowOf(page).getLastLoadedUrl());
    assertTrue(callback.find());
    // The answer lists a single MP4 at the clip's URL, and the download manager fetches that URL.
    offMain(() -> {
      script._handleMessageFromJs(null, callback.group(), "{\"videos\":[{\"fileType\":\"MP4\","
          + "\"quality\":\"HIGH\",\"url\":\"http://media.example/v/clip.mp4\"}]}", null, null);
      return null;
    });

    DownloadManager downloads =
        (DownloadManager) CommonDataContext.getInstance().getServiceManager("download");
    // The page URL, not the clip's URL, is the key the manager files the download under.
    waitFor(() -> downloads.getDownloadInfo(pageUrl).status == DownloadInfo.Status.SUCCESS);
    // the page's cache holds the video beside the service's note of it
    List<String> cached = new ArrayList<>();
    // Each cache file is read whole as text; the list goes into the assertion message, so a
    // failure shows what the folder held.
    for (File file : WebDownloadDatabaseHelper.PageColumns.getCacheDir(pageUrl).listFiles()) {
      cached.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
    assertTrue(cached.toString(), cached.contains("the clip's bytes"));
  }
}
