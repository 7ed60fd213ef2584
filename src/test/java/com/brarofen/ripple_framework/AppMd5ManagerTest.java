/*
 * Installs a package whose sourceDir points at a temporary file, then checks the manager
 * registered as app_md5 against a digest computed here from the same bytes. The first test shows
 * that getMd5 caches its result, and that after the file is rewritten at a new size getCachedMd5
 * returns null until getMd5 computes the digest again. The second test shows that a
 * package-replaced broadcast for the package clears the cached value.
 */
package com.brarofen.ripple_framework;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The md5 of an installed app's apk from the registry's md5 manager, and when a kept md5 no longer
 * holds: the apk changed on disk, or the app was replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMd5ManagerTest {

  private static final String PACKAGE = "com.example.notes";

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private TestRippleApp rippleApp;
  private File apk;

  @Before
  public void setUp() throws Exception {
    rippleApp = TestRippleApp.start();
    apk = folder.newFile("notes.apk");
    Files.write(apk.toPath(), "first build".getBytes("UTF-8"));
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = PACKAGE;
    packageInfo.applicationInfo = new ApplicationInfo();
    packageInfo.applicationInfo.packageName = PACKAGE;
    packageInfo.applicationInfo.sourceDir = apk.getPath();
    shadowOf(rippleApp.app.getPackageManager()).installPackage(packageInfo);
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void computesTheMd5OfAnInstalledAppAndKeepsIt() throws Exception {
    AppMd5Manager manager = CommonDataContext.getInstance().getServiceManager("app_md5");
    assertNull(manager.getCachedMd5(PACKAGE));
    assertEquals(md5(apk), manager.getMd5(PACKAGE));
    assertEquals(md5(apk), manager.getCachedMd5(PACKAGE));

    // a new apk of another size: the kept md5 is dropped and the new one computed
    Files.write(apk.toPath(), "second, longer build".getBytes("UTF-8"));
    // "first build" is 11 bytes and the new text is 20, so the size differs; this test only shows
    // that a size change drops the cached value.
    assertNull(manager.getCachedMd5(PACKAGE));
    assertEquals(md5(apk), manager.getMd5(PACKAGE));
  }

  @Test
  public void aReplacedAppLosesItsKeptMd5() throws Exception {
    AppMd5Manager manager = CommonDataContext.getInstance().getServiceManager("app_md5");
    manager.getMd5(PACKAGE);
    rippleApp.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
        Uri.parse("package:" + PACKAGE)));
    // The broadcast reaches its receivers through the main looper, so the looper must be idled
    // before the cache is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(manager.getCachedMd5(PACKAGE));
  }

  private static String md5(File file) throws Exception {
    byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
    // BigInteger with signum 1 reads the digest as a positive number, and %032x pads it with
    // leading zeros to 32 hex digits; a digest whose first byte is 0x0a would otherwise print as
    // 31 digits.
    return String.format("%032x", new BigInteger(1, digest));
  }
}
