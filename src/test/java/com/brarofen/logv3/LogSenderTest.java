/*
 * Checks the whole path of a logged event to the log server. setUp starts a StandInServer in a
 * temporary folder, points the JVM at it and starts a fresh TestLogConfiguration. It then tags a
 * page and a button through LogManager and logs the page show. Each test waits for its events
 * through the configuration's observer, then builds a LogSender over the app's database and
 * triggers a send. awaitReport reads back the last post, decrypts and unpacks it, and swaps in a
 * new server so the next read sees only later posts.
 */
package com.brarofen.logv3;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;
import com.brarofen.standin.StandInServer;
import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Events logged through LogManager are kept, and LogSender posts them, gzipped then AES-encrypted
 * under the key of the setting, to the log server (the stand-in server here), which the test reads
 * back and opens the other way round.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {
  /**
   * The system property the sender takes its AES key from; the second test clears it so a send
   * cannot post.
   */
  private static final String KEY_SETTING = "brarofen.cipher.aes_key";
  /**
   * 16 ASCII bytes, so a 128-bit AES key; awaitReport decrypts with the same string.
   */
  private static final String KEY = "0123456789abcdef";
  private static final String LOG_SERVER = "http://log.example/muce/data/proxy";

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;
  private TestLogConfiguration log;
  private Button button;

  @Before
  public void setUp() throws Exception {
    // Port 0 takes any free port; pointJvmAt lets requests for LOG_SERVER reach this server, which
    // get() relies on.
    server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    log = TestLogConfiguration.start();
    // The reports hold the test's events only, not those the app's start has kept; the key is set
    // once the app's own senders have stopped, so none of them posts first.
    RuntimeEnvironment.getApplication().deleteDatabase("log_v3.db");
    System.setProperty(KEY_SETTING, KEY);
    Activity activity = Robolectric.setupActivity(Activity.class);
    FrameLayout page = new FrameLayout(activity);
    button = new Button(activity);
    page.addView(button);
    activity.setContentView(page);
    // The page carries URI "home" with query tab=apps; the button carries module "box" and a
    // BUTTON/OPEN package named "install", which the click reports.
    LogManager.getLogger().setPageUriTag(page, new UriSegment("home"), new BasicNameValuePair("tab", "apps"))
        .setModuleTag(button, "box")
        .setViewPackageTag(button, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.OPEN, "install");
    LogManager.getLogger().logPageShow(activity);
  }

  @After
  public void tearDown() throws Exception {
    System.clearProperty(KEY_SETTING);
    TestLogConfiguration.stop();
    server.close();
  }

  @Test
  public void aPageShowAndAClickGoOutInOneReport() throws Exception {
    LogManager.getLogger().logClick(button);
    // Waits until the observer has seen the click, so both events are logged before the sender is
    // made.
    log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.click_event != null; }
    });

    newSender().triggerSend(true);

    List<LogReportEvent> report = awaitReport();
    // Two records: the page show logged in setUp, then the click.
    assertEquals(2, report.size());
    ViewLogPackage page = report.get(0).event_package.show_event.view;
    // url keeps the query from the page tag; normalized_url is the segment alone.
    assertEquals("home?tab=apps", page.url_package.url);
    assertEquals("home", page.url_package.normalized_url);
    ViewLogPackage click = report.get(1).event_package.click_event.click;
    // The click carries the button's module and name, plus the url of the page the button sits on.
    assertEquals(Arrays.asList("box", "install", "home?tab=apps"),
        Arrays.asList(click.module, click.name, click.url_package.url));
    assertEquals(ClientPackage.Product.RIPPLE, report.get(1).common_package.client_package.product);
  }

  @Test
  public void aReportThatFailsStaysAndOneThatWentOutIsNotSentAgain() throws Exception {
    log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.show_event != null; }
    });
    // Without the key the first send cannot post, so the page show must stay stored for the next
    // attempt.
    System.clearProperty(KEY_SETTING);
    LogSender sender = newSender();
    sender.triggerSend(true);
    Thread.sleep(500);
    // A 404 at LOG_SERVER means the server holds no post yet.
    assertEquals(404, get().getResponseCode());

    System.setProperty(KEY_SETTING, KEY);
    sender.triggerSend(true);
    // Lets 5 s pass on the device's clock before the report is read.
    SystemClock.sleep(5000);
    // The one record is the page show kept from the failed send.
    assertEquals(1, awaitReport().size());

    LogManager.getLogger().logClick(button);
    log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) { return event.click_event != null; }
    });
    sender.triggerSend(true);
    SystemClock.sleep(5000);
    List<LogReportEvent> report = awaitReport();
    // Only the new click goes out: the page show already posted is not sent a second time.
    assertEquals(1, report.size());
    assertNotNull(report.get(0).event_package.click_event);
  }

  private LogSender newSender() {
    Context context = RuntimeEnvironment.getApplication();
    return new LogSender(context, new DatabaseLogStorage(context), log);
  }

  /** The last report posted, read back: AES-decrypted, gunzipped, then length-prefixed events. */
  private List<LogReportEvent> awaitReport() throws Exception {
    byte[] posted = null;
    // Up to 100 GETs, sleeping 50 ms after each one that is not a 200.
    for (int i = 0; i < 100 && posted == null; i++) {
      HttpURLConnection get = get();
      if (get.getResponseCode() == 200) {
        posted = read(get.getInputStream());
      } else {
        Thread.sleep(50);
      }
    }
    assertNotNull("nothing posted", posted);
    // Replacing the server drops this post, so a later awaitReport waits for a fresh one instead
    // of reading this one again.
    server.close();
    server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    // Reverses the sender's steps: first AES/ECB/PKCS5Padding decryption with KEY, then gunzip.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
    DataInputStream in = new DataInputStream(new GZIPInputStream(
        new java.io.ByteArrayInputStream(cipher.doFinal(posted))));
    List<LogReportEvent> events = new ArrayList<LogReportEvent>();
    while (true) {
      byte[] event;
      try {
        // Each event is a 4-byte big-endian length followed by that many bytes of a Wire-encoded
        // LogReportEvent, and an EOF where a length should start ends the list; two events of 30
        // and 40 bytes take 4+30+4+40 = 78 gunzipped bytes.
        event = new byte[in.readInt()];
      } catch (EOFException end) {
        return events;
      }
      in.readFully(event);
      events.add(new Wire().parseFrom(event, LogReportEvent.class));
    }
  }

  private static HttpURLConnection get() throws IOException {
    return (HttpURLConnection) new URL(LOG_SERVER).openConnection();
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Copies in 4096-byte chunks until read reports no more bytes.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }
}
