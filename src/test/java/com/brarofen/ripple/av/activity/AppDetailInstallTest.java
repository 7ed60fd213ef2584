/*
 * Drives NewAppDetailActivity's main button through downloads and installs, using a StandInServer
 * on a temporary folder that the JVM is pointed at and a started TestRippleApp. detail serves a
 * detail JSON carrying an apk's byte length, MD5 and download URL, serve writes any body under the
 * data folder, and tinyApk builds a minimal zip. Tests click the button and poll its text.
 * awaitInstalled catches the ACTION_VIEW intent, compares the downloaded file with the served
 * bytes, then installs the package into the shadow package manager and broadcasts. The MD5 test
 * expects the retry text, no started activity and a logged download-statistics event.
 */
package com.brarofen.ripple.av.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.brarofen.R;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen's install button downloads the app the detail offers and hands it to the
 * system's installer, as the feed cards' buttons do: a first install whose download fails and is
 * retried, and an upgrade; a download whose MD5 is not the detail's fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailInstallTest {

  /**
   * JUnit deletes the temporary folder after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private TestRippleApp rippleApp;
  private StandInServer server;
  private File data;

  @Before
  public void setUp() throws Exception {
    data = folder.newFolder("data");
    // Port 0 lets the server pick a free port, which getAddress then hands to pointJvmAt.
    server = new StandInServer(data, 0);
    StandInServer.pointJvmAt(server.getAddress());
    // The app is started once the server and the JVM's routing to it are in place.
    rippleApp = TestRippleApp.start();
    // storage with room for the downloads
    ShadowStatFs.registerStats(rippleApp.app.getDataDir(), 1000, 1000, 1000);
  }

  @After
  public void tearDown() throws Exception {
    // The server is closed before the app is stopped.
    server.close();
    rippleApp.stop();
  }

  @Test
  public void installsARetriedDownloadAndAnUpgrade() throws Exception {
    byte[] one = tinyApk("com.example.one");
    // The detail is served before the apk, so the first click's download fails and the button
    // shows 重试.
    detail("com.example.one", 1, one);
    Button button = open("com.example.one");
    assertEquals("安装", button.getText().toString());
    button.performClick();
    awaitText(button, "重试"); // the apk is not served yet
    serve("apps.example/com.example.one.apk", one);
    // Clicking again once the apk is served retries the download.
    button.performClick();
    awaitInstalled(button, "com.example.one", 1, one);

    // com.example.two is already present at version 1 when its version 2 detail opens, so the
    // button reads 升级.
    installed("com.example.two", 1, false);
    byte[] two = tinyApk("com.example.two");
    detail("com.example.two", 2, two);
    serve("apps.example/com.example.two.apk", two);
    button = open("com.example.two");
    assertEquals("升级", button.getText().toString());
    button.performClick();
    awaitInstalled(button, "com.example.two", 2, two);
  }

  @Test
  public void aDownloadWhoseMd5IsNotTheDetailsFailsAndIsLogged() throws Exception {
    // The MD5 is taken from another package's apk while the served bytes are com.example.three's,
    // so the downloaded file's checksum differs.
    detail("com.example.three", 1, tinyApk("com.example.other"));
    serve("apps.example/com.example.three.apk", tinyApk("com.example.three"));
    Button button = open("com.example.three");
    button.performClick();
    awaitText(button, "重试");
    // A failed check must not start the installer.
    assertNull(shadowOf(rippleApp.app).getNextStartedActivity()); // no installer
    // the download's statistics are logged with its end
    String statistics = rippleApp.log.await(new TestLogConfiguration.Match() {
      @Override public boolean matches(EventPackage event) {
        return event.task_event != null && "download.statistic.task_download".equals(
            event.task_event.view_log_package.module);
      }
    }).event_package.task_event.result_info;
    // result_info is checked as text for the failed status, the apk name and md5.
    assertTrue(statistics, statistics.contains("completed_status=FAILED")
        && statistics.contains("com.example.three.apk") && statistics.contains("md5"));
  }

  /** The install screen gets the downloaded apk; the button says so until the app is there. */
  private void awaitInstalled(Button button, String packageName, int versionCode, byte[] apk)
      throws Exception {
    Intent install = null;
    // Polls up to 2000 rounds for the next started activity, the installer intent.
    for (int i = 0; i < 2000 && install == null; i++) {
      idle();
      install = shadowOf(rippleApp.app).getNextStartedActivity();
    }
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    // The installer's data URI points at the downloaded file, whose bytes must equal the served
    // apk.
    assertTrue(java.util.Arrays.equals(apk,
        Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    awaitText(button, "安装中");
    // With a broadcast, version 2 of com.example.two sends PACKAGE_REPLACED and version 1 of
    // com.example.one sends PACKAGE_ADDED.
    installed(packageName, versionCode, true);
    awaitText(button, "打开");
  }

  private Button open(String packageName) throws Exception {
    Intent intent = new Intent(rippleApp.app, NewAppDetailActivity.class);
    intent.putExtra("extra_page_params", new AppDetailPageParams(packageName));
    NewAppDetailActivity activity =
        Robolectric.buildActivity(NewAppDetailActivity.class, intent).setup().get();
    // Waits up to 2000 rounds for the main button to be inflated.
    for (int i = 0; i < 2000 && activity.findViewById(R.id.main_button) == null; i++) {
      idle();
    }
    return (Button) activity.findViewById(R.id.main_button);
  }

  private void detail(String packageName, int versionCode, byte[] apk) throws Exception {
    // The digest is read as a positive BigInteger, and %032x pads its hex to 32 digits, so a
    // digest with leading zero bytes keeps its full length.
    String md5 = String.format("%032x",
        new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
    serve("api.example/apps/v1/detail/" + packageName, ("{\"packageName\":\"" + packageName
        + "\",\"title\":\"" + packageName + "\",\"versionCode\":" + versionCode
        + ",\"versionName\":\"" + versionCode + ".0\",\"bytes\":" + apk.length + ",\"md5\":\""
        + md5 + "\",\"downloadUrl\":\"http://apps.example/" + packageName + ".apk\"}")
        .getBytes(StandardCharsets.UTF_8));
  }

  private void serve(String path, byte[] body) throws Exception {
    File file = new File(data, path);
    // Paths are host/path keys, so parent folders are created first.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), body);
  }

  /** A tiny apk: a zip holding a manifest naming the package. */
  static byte[] tinyApk(String packageName) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    // The only entry is AndroidManifest.xml, written as plain XML text naming the package.
    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
    zip.write(("<manifest package=\"" + packageName + "\"/>").getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
    zip.close();
    return bytes.toByteArray();
  }

  private void installed(String packageName, int versionCode, boolean broadcast) {
    Application app = rippleApp.app;
    shadowOf(app.getPackageManager())
        .installPackage(TestRippleApp.packageInfo(packageName, versionCode, false));
    // A broadcast tells the running screens that the package arrived or changed.
    if (broadcast) {
      app.sendBroadcast(new Intent(versionCode > 1 ? Intent.ACTION_PACKAGE_REPLACED
          : Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    } else {
      // Without a broadcast, AppManager.startLoading is called instead, for a package present
      // before its detail opens.
      com.brarofen.appmanager.AppManager.getInstance().startLoading();
    }
  }

  private static void awaitText(Button button, String text) throws Exception {
    // Polls until the button shows the text, then asserts it, so a timeout fails with the text
    // last shown.
    for (int i = 0; i < 2000 && !text.equals(button.getText().toString()); i++) {
      idle();
    }
    assertEquals(text, button.getText().toString());
  }

  private static void idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(10);
  }
}
