package com.brarofen.p4.webdownload;

import static com.brarofen.p4.webdownload.P4TestSupport.get;
import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.put;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManager;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerWebPage;
import com.brarofen.p4.webdownload.util.ProxySettings;
import com.brarofen.standin.StandInServer;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;
  private WebDownloadService service;
  private IWebDownloadInterface api;
  private Context context;

  @Before
  public void setUp() throws Exception {
    context = P4TestSupport.start();
    put(folder.getRoot(), "rules.example/hack/rules", "{\"source\":\"pages\",\"version\":\"1.0\","
        + "\"rules\":\"[{\\\"urlPattern\\\":{\\\"path\\\":\\\"/index\\\\\\\\.html\\\"},"
        + "\\\"cacheModifyRules\\\":[]}]\"}");
    put(folder.getRoot(), "pages.example/index.html", "<html><link href=style.css></html>");
    put(folder.getRoot(), "pages.example/style.css", "body{color:red}");
    server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    service = Robolectric.buildService(WebDownloadService.class).create().get();
    api = IWebDownloadInterface.Stub.asInterface(service.onBind(new Intent()));
  }

  @After
  public void tearDown() throws Exception {
    offMain(new Callable<Void>() {
      @Override
      public Void call() {
        ReflectionHelpers.callInstanceMethod(service, "release");
        WebConsumptionManagerWebPage.getInstance(context).release();
        return null;
      }
    });
    server.close();
  }

  @Test
  public void pageStoredWithResourcesIsServedOfflineThroughTheProxy() throws Exception {
    final WebDownloadPage page = new WebDownloadPage(PAGE, WebDownloadType.WEB_PAGE);
    offMain(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        api.startDownload(page);
        return null;
      }
    });
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return WebDownloadCacheManager.getInstance(context).getPageColumns(PAGE) != null;
      }
    });
    // The page's WebView loads the page and its style sheet through the download proxy.
    int downloadPort = ProxySettings.getDownloadHost().getPort();
    assertEquals("200", get(downloadPort, PAGE, Collections.<String, String>emptyMap())[0]);
    assertEquals("body{color:red}",
        get(downloadPort, STYLE, Collections.singletonMap("Referer", PAGE))[1]);
    assertTrue(offMain(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return api.isPageDownloaded(page) && api.getPageSize(page) > 0;
      }
    }));

    server.close();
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
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return started[0];
      }
    });
    int offlinePort = ProxySettings.getOfflineHost().getPort();
    assertEquals("<html><link href=style.css></html>",
        get(offlinePort, PAGE, Collections.<String, String>emptyMap())[1]);
    assertEquals("body{color:red}",
        get(offlinePort, STYLE, Collections.singletonMap("Referer", PAGE))[1]);
    // Not stored: on a mobile network (Robolectric's) the offline proxy closes such a request.
    try {
      get(offlinePort, "http://pages.example/other.css", Collections.singletonMap("Referer", PAGE));
      fail();
    } catch (IOException expected) {
    }
  }
}
