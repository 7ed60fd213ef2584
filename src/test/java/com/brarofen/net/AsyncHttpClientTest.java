/*
 * Runs the NIO client end to end against the rule's server and waits for its listener callbacks.
 * setUp publishes a short HTML page and a 10000-byte file. It then builds a client whose listener
 * notes the response's received count when data arrives, and on error or completion stores the
 * response and how it ended under the request id. The download test seeds a partial cache file and
 * a saved download record so the client goes on from there. It then repeats with a full-length
 * cache to make the client fetch everything again. A second test checks the identity decoder's
 * byte count on its own.
 */
package com.brarofen.net;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.brarofen.net.codec.DataConsumer;
import com.brarofen.net.codec.IdentityDecoder;
import com.brarofen.net.db.DBOperator;
import com.brarofen.net.db.DownloadInfo;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NIO client against the stand-in server: a page fetched as text, a file download that goes on
 * from its cache file, and the restart when the server refuses the range.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

  @Rule public StandInRule server = new StandInRule();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Filled with (byte) i, so the content repeats every 256 bytes. The resume offset of 4000 is not
   * a multiple of 256 (4000 = 15 * 256 + 160), so bytes appended at a wrong offset would fail the
   * array comparison.
   */
  private final byte[] apk = new byte[10000];
  private AsyncHttpClient client;
  /** id -> "complete", "error"; the response as the listener saw it. */
  private final Map<Long, String> ends = new HashMap<Long, String>();
  private final Map<Long, AsyncHttpResponse> responses = new HashMap<Long, AsyncHttpResponse>();
  /**
   * Stays -1 until a data callback runs. The tests read it after await to see where the response's
   * count stood when data came in.
   */
  private long firstReceived = -1;

  @Before
  public void setUp() throws Exception {
    server.write("www.example/index.html", "<p>héllo</p>");
    for (int i = 0; i < apk.length; i++) {
      apk[i] = (byte) i;
    }
    server.write("upgrade.example/app.apk", apk);
    // Every callback calls client.findResponse, so the client field must be assigned before any
    // request is added.
    client = new AsyncHttpClient(app, new AsyncHttpClient.Listener() {
      @Override public void onDataAvailable(long id) {
        // Overwritten on each data callback, not only the first, so after completion it holds the
        // count from the latest one.
        firstReceived = client.findResponse(id).getReceived();
      }
      @Override public void onProgress(long id) {}
      @Override public void onError(long id) {
        end(id, "error");
      }
      @Override public void onComplete(long id) {
        end(id, "complete");
      }
    });
  }

  @Test
  public void fetchesAPageAndGoesOnWithAPartialDownload() throws Exception {
    long page = client.add(new AsyncHttpRequest(Uri.parse("http://www.example/index.html")));
    assertEquals("complete", await(page));
    // The é in the body makes the comparison fail unless the bytes were decoded as text in the
    // same charset they were written in.
    assertEquals("<p>héllo</p>", responses.get(page).getResult());
    // the connect step is timed in the track of the request
    assertTrue(responses.get(page).getTrackInfos().get(0).connectDuration >= 0);

    // 4000 bytes came before; the rest is asked for and appended
    File target = server.file("app.apk");
    // The partial bytes sit in the target's path plus .tmp, and the record claims 4000 of 10000
    // bytes received. Both are in place before add is called.
    write(new File(target.getPath() + ".tmp"), Arrays.copyOf(apk, 4000));
    saveState(target, 4000);
    long download = client.add(new AsyncHttpRequest(Uri.parse("https://upgrade.example/app.apk")), target);
    assertEquals("complete", await(download));
    // The count already stands at 4000, not 0, when data first arrives: the carried-over bytes are
    // counted as received.
    assertEquals(4000, firstReceived);
    // The total is the whole 10000 bytes, not the 6000 that were still missing.
    assertEquals(apk.length, responses.get(download).getTotalSize());
    assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    // After completion the cache file is gone and the record for the target's path is deleted, so
    // a later add starts with no saved state.
    assertFalse(new File(target.getPath() + ".tmp").exists());
    assertNull(DBOperator.getInstance(app).query(target.getPath()));

    // a cache file as long as the file: the range is refused (416) and the whole file fetched
    write(new File(target.getPath() + ".tmp"), apk);
    // With received equal to the content length, a range starting at byte 10000 lies past the end
    // of a 10000-byte file.
    saveState(target, apk.length);
    long again = client.add(new AsyncHttpRequest(Uri.parse("https://upgrade.example/app.apk")), target);
    assertEquals("complete", await(again));
    // A count of 0 shows the client discarded the cache and counted the refetched file from the
    // start.
    assertEquals(0, firstReceived);
    assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
  }

  @Test
  public void identityBodyCountsWhatItHandsOn() throws Exception {
    IdentityDecoder decoder = new IdentityDecoder(new DataConsumer() {
      @Override public void onData(ByteBuffer data) {
        // Consumes the whole buffer. The decoder's count is what it handed on, so a consumer that
        // left bytes would change what is tested.
        data.position(data.limit());
      }
    });
    decoder.decode(ByteBuffer.wrap(new byte[300]));
    // The empty buffer adds no bytes, so the count stays 300 + 0 = 300, and completion is checked
    // only after it.
    decoder.decode(ByteBuffer.allocate(0));
    assertTrue(decoder.isComplete());
    assertEquals(300, decoder.received());
  }

  /**
   * The response is stored before the end marker because await returns as soon as the marker
   * appears, and the caller then reads responses.
   */
  private void end(long id, String how) {
    responses.put(id, client.findResponse(id));
    ends.put(id, how);
  }

  private String await(long id) throws InterruptedException {
    // Polls for up to 20 seconds. Each round idles the main looper so posted work runs, then
    // sleeps 10 ms so other threads can progress.
    long deadline = System.currentTimeMillis() + 20000;
    while (!ends.containsKey(id)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no answer for request " + id);
      }
      Thread.sleep(10);
    }
    return ends.get(id);
  }

  /**
   * Saves the record an earlier run would have left after received bytes. The url and path match
   * the request and target, and the download test later queries the table by this same path.
   */
  private void saveState(File target, long received) {
    DownloadInfo info = new DownloadInfo();
    info.url = "https://upgrade.example/app.apk";
    info.path = target.getPath();
    info.contentLength = apk.length;
    info.received = received;
    DBOperator.getInstance(app).save(info);
  }

  private static void write(File file, byte[] bytes) throws Exception {
    // Creates the target's folder first, since Files.write does not create parent folders.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), bytes);
  }
}
