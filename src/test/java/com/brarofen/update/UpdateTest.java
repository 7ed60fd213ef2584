/*
 * Drives the app's self-update against the rule's local server. setUp serves an installer's bytes
 * at a download address, and each test writes the JSON answer to the check. Events the app sends
 * are read back by fetching the event address. One test follows the service from check through
 * download, notification and install intent. The others make the download fail its md5, make the
 * check fail on an HTML page, trace the notify-or-wait rule, and check the service that an
 * application subclass starts. Waits poll the main looper with short sleeps.
 */
package com.brarofen.update;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.standin.StandInRule;
import com.brarofen.update.protocol.CheckUpdateProtocol;
import com.brarofen.update.protocol.UpdateInfo;
import com.brarofen.update.protocol.UpdateInfo.SelfUpdatePriority;
import com.brarofen.update.toolkit.UpdateService;
import com.brarofen.update.toolkit.UpdateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

  @Rule public StandInRule server = new StandInRule();

  private Application app;
  /**
   * These are the installer's bytes: served at the download address, hashed by md5() for the
   * check's answer, and compared with the downloaded file.
   */
  private final byte[] apk = "the installer of version 2.0".getBytes(StandardCharsets.UTF_8);

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    server.write("dl.example/ripple-2.0.apk", apk);
  }

  private void answerCheck(String json) throws Exception {
    server.write("upgrade.example/upgrade", json);
  }

  private String md5() throws Exception {
    // Hashes the same bytes the server serves, so the md5 in a check answer matches the download
    // unless a test writes a different one.
    return MD5Utils.md5Digest(new java.io.ByteArrayInputStream(apk));
  }

  /** The last body the app posted to url, or "" before any. */
  private static String get(String url) throws Exception {
    // A 404 surfaces from URL.openStream as FileNotFoundException, which is read as no event sent
    // yet.
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (FileNotFoundException e) {
      return "";
    }
  }

  /** Starts the update service as UpdateApplication does, with no delay. */
  private void startUpdateService() {
    CheckUpdateProtocol protocol = new CheckUpdateProtocol();
    protocol.appName = "ripple";
    protocol.udid = "udid-1";
    LocalUpdateService.UpdateParams params = new LocalUpdateService.UpdateParams();
    params.checkUpdateProtocol = protocol;
    params.notificationIcon = android.R.drawable.stat_sys_download_done;
    // Sets the service class before the start, so the started intent targets UpdateService.
    UpdateUtils.setUpdateServiceType(UpdateService.class);
    // The app's own start has started its services already.
    shadowOf(app).clearStartedServices();
    UpdateUtils.startUpdateService(app, params);
    // Robolectric only records started services, so the recorded intent is taken to build the
    // service with it.
    Intent started = shadowOf(app).getNextStartedService();
    // create() and then startCommand with flags 0 and start id 1 run the service's onCreate and
    // onStartCommand on the test thread.
    Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
  }

  private Notification awaitNotification() throws Exception {
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Runs up to 500 rounds of idle plus a 20 ms sleep, about ten seconds, and returns the first
    // notification posted.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!shadowOf(manager).getAllNotifications().isEmpty()) {
        return shadowOf(manager).getAllNotifications().get(0);
      }
      Thread.sleep(20);
    }
    fail("no update notification");
    return null;
  }

  @Test
  public void checkFindsNewerVersionDownloadsInstallerAndInstallsFromNotification()
      throws Exception {
    // The answer names a newer version and the real digest. The ekey k1 is expected back in both
    // events checked below.
    answerCheck("{\"newVersion\":true,\"version\":\"2.0\",\"priority\":\"NORMAL\","
        + "\"downloadUrl\":\"http://dl.example/ripple-2.0.apk\",\"md5\":\"" + md5() + "\","
        + "\"ekey\":\"k1\",\"updateTitle\":\"Ripple 2.0\",\"updateSubTitle\":\"Tap to install\"}");
    startUpdateService();

    Notification notification = awaitNotification();
    assertEquals("Ripple 2.0", shadowOf(notification).getContentTitle().toString());
    // The downloaded file is expected in the external cache folder, named by the installer's md5.
    File installer = new File(app.getExternalCacheDir(), md5() + ".apk");
    assertArrayEquals(apk, Files.readAllBytes(installer.toPath()));

    // The download's end is reported with the update's key.
    String event = awaitEvent("DOWNLOAD_COMPLETE");
    assertTrue(event, event.contains("\"eventStatus\":\"OK\"") && event.contains("\"ekey\":\"k1\""));

    // The notification's tap hands the installer to the package installer, and reports it.
    Intent install = shadowOf(notification.contentIntent).getSavedIntent();
    Robolectric.buildService(RemoteUpdateService.class, install).create().startCommand(0, 1);
    Intent installer2 = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer2.getAction());
    assertEquals("application/vnd.android.package-archive", installer2.getType());
    // The install intent's data points at the same file the download wrote.
    assertEquals(installer.getPath(), installer2.getData().getPath());
    event = awaitEvent("INSTALL_START");
    assertTrue(event, event.contains("\"udid\":\"udid-1\"") && event.contains("\"ekey\":\"k1\""));
  }

  private static String awaitEvent(String type) throws Exception {
    String event = "";
    // Runs at most 200 rounds, about four seconds. The last body read is returned even without the
    // type, so the caller's assertTrue prints it.
    for (int i = 0; i < 200 && !event.contains(type); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
      event = get("http://upgrade.example/event");
    }
    return event;
  }

  @Test
  public void installerWithWrongMd5IsRefusedAndReported() throws Exception {
    // HIGH priority, and an md5 other than the installer's, so the downloaded file does not pass
    // the check.
    answerCheck("{\"newVersion\":true,\"version\":\"2.0\",\"priority\":\"HIGH\","
        + "\"downloadUrl\":\"http://dl.example/ripple-2.0.apk\","
        + "\"md5\":\"00000000000000000000000000000000\"}");
    final Update update = new Update(app);
    // A one-slot array lets the anonymous listeners write the outcome the test reads.
    final String[] result = new String[1];
    final Update.DownloadInstallerListener downloadListener = new Update.DownloadInstallerListener() {
      public void onDownloadInstallerSuccess(UpdateInfo info, String filePath) {
        result[0] = "installer " + filePath;
      }

      public void onDownloadInstallerProgress(int value) {
      }

      public void onDownloadInstallerFailed(boolean onlyInWifi) {
        result[0] = "failed";
      }
    };
    update.checkUpdate(new CheckUpdateProtocol(), new Update.CheckUpdateListener() {
      public void onCheckUpdateSuccess(UpdateInfo info) {
        // The download starts only from a successful check, using the info that check returned.
        update.downloadInstaller(info, downloadListener, false);
      }

      public void onCheckUpdateFailed() {
        result[0] = "check failed";
      }
    });
    String event = "";
    // Polls the event address for the md5 failure for up to about ten seconds, then checks the
    // listener's outcome.
    for (int i = 0; i < 500 && !event.contains("CHECK_MD5_FAILED"); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
      event = get("http://upgrade.example/event");
    }
    assertEquals("failed", result[0]);
    assertTrue(event, event.contains("\"eventStatus\":\"ERROR_DOWNLOAD\""));
  }

  @Test
  public void checkAnsweredWithAnErrorPageFails() throws Exception {
    // An HTML body where JSON is expected: the listener must report failure, not success.
    answerCheck("<html>502</html>");
    final String[] result = new String[1];
    new Update(app).checkUpdate(new CheckUpdateProtocol(), new Update.CheckUpdateListener() {
      public void onCheckUpdateSuccess(UpdateInfo info) {
        result[0] = "success";
      }

      public void onCheckUpdateFailed() {
        result[0] = "check failed";
      }
    });
    // Waits up to ten seconds, idling the main looper, for either callback.
    StandInRule.waitFor(() -> result[0] != null);
    assertEquals("check failed", result[0]);
  }

  @Test
  public void announcedVersionWaitsThreeDaysUnlessANewerOneComes() {
    Config.setAppContext(app);
    // Before any notice, NORMAL gives true and LOW gives false, while LOW with the third argument
    // true gives true.
    assertTrue(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.NORMAL, "2.0", false));
    assertFalse(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.LOW, "2.0", false));
    assertTrue(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.LOW, "2.0", true));
    // Once 2.0's notification is recorded, even HIGH with the flag set is held back for 2.0, while
    // 2.1 is still notified.
    UpdateUtils.onNewVersionNotificationShowed("2.0");
    assertFalse(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.HIGH, "2.0", true));
    assertTrue(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.NORMAL, "2.1", false));
    // Moving the last ignore time three days back (259,200,000 ms) lets 2.0 be notified again.
    Config.setLastIgnoreUpdateTime(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
    assertTrue(UpdateUtils.shouldNotifyUpdate(SelfUpdatePriority.NORMAL, "2.0", false));
  }

  /** An app as RippleApplication is one: its update service is the type it names. */
  public static class App extends UpdateApplication<UpdateService> {
  }

  /**
   * The Config annotation makes Robolectric create App as the application, whose start has already
   * started the service, so nothing is started in the test.
   */
  @Test
  @org.robolectric.annotation.Config(application = App.class)
  public void appStartsItsUpdateServiceWithItsParams() {
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
    // The params travel as JSON in the UPDATE_PARAMS extra, and the appName there is com.brarofen.
    assertTrue(started.getStringExtra("UPDATE_PARAMS").contains("\"appName\":\"com.brarofen\""));
  }
}
