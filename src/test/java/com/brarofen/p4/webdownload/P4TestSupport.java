package com.brarofen.p4.webdownload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.download.WebDownloader;
import com.brarofen.p4.webdownload.download.bridge.MusicWebDownloadManager;
import com.brarofen.p4.webdownload.download.bridge.VideoBaseWebDownloadManager;
import com.brarofen.ripple.playexp.RippleWebDownloadProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the p4 tests share: the app's start (context, root folder, log module and content
 * provider, as the app's process sets them up), the stand-in server's data, a browser's request
 * through a local proxy, and waiting for work that crosses threads.
 */
public final class P4TestSupport {

  /** One root per run: the web download folders are fixed the first time they are read. */
  private static final File ROOT = new File("target/p4-root-" + System.nanoTime());

  private P4TestSupport() {
  }

  public static Application start() throws Exception {
    TestLogConfiguration.start();
    Application app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
    GlobalConfig.setAppRootDir(ROOT.getAbsolutePath() + File.separator);
    // The process creates its content provider first, which names the authority and the folder.
    app.getContentResolver().acquireContentProviderClient(RippleWebDownloadProvider.authority)
        .close();
    newProcess();
    ReflectionHelpers.setStaticField(VideoBaseWebDownloadManager.class, "manager", null);
    ReflectionHelpers.setStaticField(MusicWebDownloadManager.class, "manager", null);
    return app;
  }

  /** A new process of the app: its caches start empty. */
  public static void newProcess() {
    ReflectionHelpers.setStaticField(WebDownloadCacheManager.class, "manager", null);
  }

  /** The WebView a downloader of the service loads its page in. */
  public static WebView pageWebView(WebDownloadService service) {
    Object manager = ReflectionHelpers.getField(service, "downloadManager");
    Object pool = ReflectionHelpers.getField(manager, "downloaderPool");
    for (WebDownloader downloader : ReflectionHelpers.<Set<WebDownloader>>getField(pool,
        "downloaderPool")) {
      Object worker = ReflectionHelpers.getField(downloader, "worker");
      if (!downloader.available() && worker != null) {
        return ReflectionHelpers.getField(worker, "webView");
      }
    }
    return null;
  }

  public static void put(File data, String hostAndPath, String content) throws IOException {
    File file = new File(data, hostAndPath);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  /** A request through the proxy at port; the status, then the body. */
  public static String[] get(int port, String url, Map<String, String> headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    int code = connection.getResponseCode();
    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      in.close();
    }
    return new String[] {String.valueOf(code), out.toString("UTF-8")};
  }

  /** Runs the call off the main thread, as the app's callers do, and waits for it. */
  public static <T> T offMain(final Callable<T> call) throws Exception {
    final Object[] result = new Object[2];
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          result[0] = call.call();
        } catch (Exception e) {
          result[1] = e;
        }
      }
    });
    thread.start();
    while (thread.isAlive()) {
      shadowOf(Looper.getMainLooper()).idle();
      thread.join(10);
    }
    if (result[1] != null) {
      throw (Exception) result[1];
    }
    @SuppressWarnings("unchecked") T value = (T) result[0];
    return value;
  }

  /** Lets the main looper run (its clock moving on) until the condition holds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 3000; i++) {
      if (condition.call()) {
        return;
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertTrue("timed out", condition.call());
  }
}
