/*
 * Runs PlayExpDownloadTask2 on a watch page. Binding to WebDownloadService yields a Stub that
 * reports two segment URLs, their target files and one JSON entry per segment. AsyncHttpClient's
 * events are passed into the task's request callbacks, and the segments are fetched from files
 * written to the server rule. One test expects both files and the summed byte count; the other
 * points the second URL at nothing and expects the task to fail and remove its folder.
 */
package com.brarofen.download2;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.net.AsyncHttpClient;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.aidl.WebDownloadPage;
import com.brarofen.p4.webdownload.download.bridge.VideoBaseWebDownloadManager;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayExpDownloadTask2Test {

  /**
   * Serves the files written to it under host and path, and makes folders for the downloads.
   */
  @Rule public StandInRule server = new StandInRule();

  private Application app;
  /**
   * Two segments of 13 and 22 bytes, so the 35 received bytes can only come from both.
   */
  private final byte[][] segments = {
      "first segment".getBytes(StandardCharsets.UTF_8),
      "second, longer segment".getBytes(StandardCharsets.UTF_8)};

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
    // A new process: no bridge to the web download service yet.
    ReflectionHelpers.setStaticField(VideoBaseWebDownloadManager.class, "manager", null);
    for (int i = 0; i < segments.length; i++) {
      // Serves segment i at video.example/seg0.ts and video.example/seg1.ts.
      server.write("video.example/seg" + i + ".ts", segments[i]);
    }
  }

  /**
   * The web download service as far as the task needs it: the page's video segments as its rules
   * would find them in the page (no page runs scripts here).
   */
  private IWebDownloadInterface.Stub pageWithSegments(final File dir, final String second) {
    // startDownload replies at once through the listener, so the task has to call
    // addDownloadListener before startDownload. The other methods do nothing or return false or 0.
    return new IWebDownloadInterface.Stub() {
      private IWebDownloadListenerInterface listener;

      public void startDownload(WebDownloadPage page) throws android.os.RemoteException {
        // The three lists are parallel: the URLs, the files 0.ts and 1.ts in the folder, and one
        // JSON entry per segment, all in segment order.
        listener.onMediaSrcFound(page,
            Arrays.asList("http://video.example/seg0.ts", "http://video.example/" + second),
            Arrays.asList(new File(dir, "0.ts").getPath(), new File(dir, "1.ts").getPath()),
            Arrays.asList("{\"url\":\"http://video.example/seg0.ts\"}",
                "{\"url\":\"http://video.example/" + second + "\"}"));
      }

      public void addDownloadListener(IWebDownloadListenerInterface l) {
        listener = l;
      }

      public void removeDownloadListener(IWebDownloadListenerInterface l) {
      }

      public void delete(WebDownloadPage page) {
      }

      public void stopDownload(WebDownloadPage page) {
      }

      public void onDownloadTimeOut(WebDownloadPage page) {
      }

      public boolean isPageDownloaded(WebDownloadPage page) {
        return false;
      }

      public long getPageSize(WebDownloadPage page) {
        return 0;
      }
    };
  }

  /** Runs the task on a page whose second segment is at that path, as the engine would. */
  private DownloadInfo2 download(File dir, String second) throws Exception {
    // Makes binding to WebDownloadService yield this test's Stub.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, WebDownloadService.class), pageWithSegments(dir, second));
    // A one-element array lets the listener below reach the task, which is created after the
    // client.
    final PlayExpDownloadTask2[] task = new PlayExpDownloadTask2[1];
    // The download engine's part: the client's events go to the task.
    AsyncHttpClient client = new AsyncHttpClient(app, new AsyncHttpClient.Listener() {
      public void onDataAvailable(long id) {
        task[0].onRequestBegin();
      }

      public void onProgress(long id) {
        task[0].onRequestProgress();
      }

      public void onError(long id) {
        task[0].onRequestError();
      }

      public void onComplete(long id) {
        task[0].onRequestComplete();
      }
    });
    DownloadRequestParam param = new DownloadRequestParam();
    param.url = "http://video.example/watch";
    // The file path given to the task is the folder that receives the segments.
    param.filepath = dir.getPath();
    task[0] = new PlayExpDownloadTask2(param, "udid-1", client);
    task[0].start();
    DownloadInfo2 info = task[0].getDownloadInfo();
    // Idles the main looper and sleeps 20 ms per round, up to 500 rounds (about 10 s). The info is
    // returned whether or not the task completed.
    for (int i = 0; i < 500 && !info.isCompleted(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    return info;
  }

  @Test
  public void pageVideoSegmentsAreDownloadedOneAfterAnother() throws Exception {
    File dir = server.newFolder("video");
    DownloadInfo2 info = download(dir, "seg1.ts");
    assertEquals(DownloadInfo2.State.SUCCEED, info.state);
    assertArrayEquals(segments[0], Files.readAllBytes(new File(dir, "0.ts").toPath()));
    assertArrayEquals(segments[1], Files.readAllBytes(new File(dir, "1.ts").toPath()));
    // received sums both segments: 13 + 22 = 35 bytes.
    assertEquals(segments[0].length + segments[1].length, info.received);
  }

  @Test
  public void missingSegmentFailsTheTaskAndDropsItsFiles() throws Exception {
    File dir = server.newFolder("video");
    // gone.ts was never written to the server, so the second request fails.
    DownloadInfo2 info = download(dir, "gone.ts");
    assertEquals(DownloadInfo2.State.FAILED, info.state);
    assertNotNull(info.exception);
    // The folder may be removed after the failure is reported, so the test waits up to 100 × 20
    // ms, about 2 s.
    for (int i = 0; i < 100 && dir.exists(); i++) {
      Thread.sleep(20);
    }
    assertFalse(dir.exists());
  }
}
