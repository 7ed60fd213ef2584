/*
 * Drives AppManager and Installer under Robolectric, with a StandInRule supplying temporary files
 * and canned market answers. setUp clears the AppManager singleton, creates it again with a
 * single-thread executor and TestConfig, and registers a listener. That listener and
 * InstallCallbackRecorder both append readable lines to events, and await runs the main looper and
 * its clock until enough lines arrive. The tests then compare the whole event list and the
 * activities started: install and uninstall intents for the package installer, refusals for system
 * and absent packages, an installed app with its market upgrade, and patches that decode or fail.
 */
package com.brarofen.appmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import com.brarofen.appmanager.config.AppConfig;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.provider.CookieProvider;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static com.brarofen.ripple_framework.TestRippleApp.packageInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

  @Rule public StandInRule server = new StandInRule();

  private Application app;
  private AppManager appManager;
  /**
   * Shared by the listener and the recorders. The tests assert on its exact order, so each
   * callback adds one line.
   */
  private final List<String> events = new ArrayList<String>();
  /**
   * Read by TestConfig.allowLoadUpgradeInfo; only the upgrade test turns it on.
   */
  private boolean loadUpgradeInfo;

  private TestLogConfiguration log;

  @Before
  public void setUp() throws Exception {
    // Captures the logged events for log.await in the patch test; it is stopped in tearDown.
    log = TestLogConfiguration.start();
    app = RuntimeEnvironment.getApplication();
    // A new process: the AppManager of an earlier test is gone.
    Field instance = AppManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // Because instance was cleared, the manager that getInstance returns is the one made here,
    // with this test's executor and config.
    AppManager.init(app, Executors.newSingleThreadExecutor(), new TestConfig());
    appManager = AppManager.getInstance();
    appManager.addListener(new SimpleLocalAppChangedListener() {
      @Override
      public void onInstalled(LocalAppInfo appItem, boolean isRoot) {
        events.add("installed " + appItem.getPackageName() + " " + appItem.getVersionName());
      }

      @Override
      public void onUninstallFailed(String packageName, Error error, boolean isRoot) {
        events.add("uninstall failed " + packageName + " " + error.code);
      }

      // Each map value pairs the installed app (first) with its copy carrying the upgrade info
      // (second), which gives lines such as upgrade 3.0 -> 5.0.
      @Override
      public void onUpgradeInfoChange(Map<String, Pair<LocalAppInfo, LocalAppInfo>> upgrades) {
        for (Pair<LocalAppInfo, LocalAppInfo> upgrade : upgrades.values()) {
          events.add("upgrade " + upgrade.first.getVersionName() + " -> "
              + upgrade.second.getUpgradeInfo().getVersionName());
        }
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  private void await(int count) throws Exception {
    // At most 300 rounds of 20 ms of looper time plus a 20 ms sleep, about six seconds of wall
    // time. It stops as soon as count lines exist, so later lines may still arrive before the
    // caller's assertion.
    for (int i = 0; i < 300 && events.size() < count; i++) {
      // The clock moves on too: the installer gathers requests for a second.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    if (events.size() < count) {
      fail("only " + events);
    }
  }

  @Test
  public void installReachesThePackageInstaller() throws Exception {
    // An apk of this app, as aapt packs it.
    File apk = server.file("ripple.apk");
    Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
    // The Installer is used directly and its callbacks go to the recorder; com.brarofen in the
    // expected lines is the package read from the copied apk.
    new Installer(app).asyncInstallApk(apk.getPath(), false, new InstallCallbackRecorder());
    await(2);
    assertEquals("[waiting com.brarofen, started com.brarofen]", events.toString());
    // A non-root install is an ACTION_VIEW of the apk file with the package-archive MIME type.
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(apk), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  @Test
  public void uninstallReachesThePackageInstallerButSystemAppsStay() throws Exception {
    // The third argument is true only for com.system, which is the package the uninstall then
    // refuses with NO_PERMISSION_ERROR.
    shadowOf(app.getPackageManager()).installPackage(packageInfo("com.game", 3, false));
    shadowOf(app.getPackageManager()).installPackage(packageInfo("com.system", 1, true));
    appManager.uninstall("com.game", true);
    appManager.uninstall("com.system", true);
    appManager.uninstall("com.absent", true);
    // Only the two refusals become events; the uninstall of com.game shows up as the started
    // activity instead.
    await(2);
    assertEquals("[uninstall failed com.system " + Installer.NO_PERMISSION_ERROR
        + ", uninstall failed com.absent " + Installer.PACKAGE_NAME_ERROR + "]", events.toString());
    Intent uninstall = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package:com.game", uninstall.getDataString());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void installedAppIsToldAndItsUpgradeFoundOnTheMarket() throws Exception {
    loadUpgradeInfo = true;
    // com.game2 is in the answer but never installed, so only com.game yields an upgrade line.
    server.write("api.example/api/v1/apps/upgrades",
        "{\"apps\":[{\"packageName\":\"com.game\",\"versionCode\":5,"
        + "\"versionName\":\"5.0\",\"fullUrl\":\"http://apps.example/game.apk\"},"
        + "{\"packageName\":\"com.game2\",\"versionCode\":1}]}");
    appManager.startLoading();
    shadowOf(app.getPackageManager()).installPackage(packageInfo("com.game", 3, false));
    // The package-added broadcast is what tells the manager of the install. The 3.0 in the
    // expected line is the version name that packageInfo gives for code 3.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
    await(1);
    // Asking again for com.game matches it against the market answer: code 5 is above the
    // installed 3, which gives the upgrade line.
    appManager.updatePackages(java.util.Arrays.asList("com.game"));
    await(2);
    assertEquals("[installed com.game 3.0, upgrade 3.0 -> 5.0]", events.toString());
    assertEquals("http://apps.example/game.apk",
        appManager.getAppInfo("com.game").getUpgradeInfo().getFullUrl());
  }

  @Test
  public void patchIsDecodedAndInstalledOrRefused() throws Exception {
    PackageInfo installed = packageInfo("com.brarofen", 1, false);
    // The old apk is an empty file, and TestConfig.decode ignores it.
    installed.applicationInfo.sourceDir = server.newFile("old.apk").getPath();
    shadowOf(app.getPackageManager()).installPackage(installed);
    File good = server.file("good.patch");
    Files.copy(new File("target/resources.ap_").toPath(), good.toPath());
    // newFile makes an empty file, which TestConfig.decode rejects.
    File bad = server.newFile("bad.patch");
    Installer installer = new Installer(app);
    installer.asyncInstallPatch(good.getPath(), "com.brarofen", false, new InstallCallbackRecorder());
    installer.asyncInstallPatch(bad.getPath(), "com.brarofen", false, new InstallCallbackRecorder());
    // Seven lines: both requests wait first, then they are patched one at a time in order, and
    // only the decoded patch is started.
    await(7);
    assertEquals("[waiting com.brarofen, waiting com.brarofen, patching com.brarofen, "
        + "patched com.brarofen, patching com.brarofen, patch failed com.brarofen "
        + Installer.PACKAGE_PARSE_ERROR + ", started com.brarofen]", events.toString());
    // The install intent points at the path that getNewApkPath derives from the good patch, where
    // decode wrote the copy.
    assertEquals(Uri.fromFile(new File(AppManager.getNewApkPath(good.getPath()))),
        shadowOf(app).getNextStartedActivity().getData());
    // Both patch files are removed, the decoded one and the rejected one alike.
    assertEquals(false, good.exists() || bad.exists());
    // The rejected patch is also logged under the app.patch.event module, with
    // FAILED_TO_DECODE_PATCH in its result.
    log.await(new TestLogConfiguration.Match() {
      public boolean matches(EventPackage event) {
        return event.task_event != null
            && "app.patch.event".equals(event.task_event.view_log_package.module)
            && event.task_event.result_info.contains("patch_event=FAILED_TO_DECODE_PATCH");
      }
    });
  }

  private class InstallCallbackRecorder implements InstallCallback {
    public void onWaitingInstall(String packageName) {
      events.add("waiting " + packageName);
    }

    public void onStartNonRootInstall(String packageName) {
      events.add("started " + packageName);
    }

    public void onInstallFailed(String packageName, int errorCode, boolean isRoot) {
      events.add("failed " + packageName + " " + errorCode);
    }

    /**
     * Records nothing, because uninstall failures reach the listener's onUninstallFailed instead.
     */
    public void onUninstallFailed(String packageName, int errorCode, boolean isRoot) {
    }

    public void onPatching(String packageName) {
      events.add("patching " + packageName);
    }

    public void onPatchFailed(String packageName, int errorCode) {
      events.add("patch failed " + packageName + " " + errorCode);
    }

    public void onPatched(String packageName) {
      events.add("patched " + packageName);
    }
  }

  /**
   * An inner class, so it answers from this test's app, server folder and loadUpgradeInfo flag.
   */
  private class TestConfig implements AppConfig {
    private final DataApi dataApi = new DataApi();

    public Context getAppContext() {
      return app;
    }

    public CookieProvider getCookieProvider() {
      return null;
    }

    public String getTempApkDir() {
      return server.file("apks").getPath();
    }

    public String getChannel() {
      return "test";
    }

    public String getWDJUid() {
      return null;
    }

    public String getUDID() {
      return "udid-1";
    }

    public boolean allowLoadUpgradeInfo() {
      return loadUpgradeInfo;
    }

    public boolean isAutoCheckAppUpgrade() {
      return false;
    }

    public boolean isSignatureIgnored(String packageName) {
      return false;
    }

    public SystemUtil.InstallOption getInstallOption() {
      return SystemUtil.InstallOption.AUTO;
    }

    public DataApi getDataApi() {
      return dataApi;
    }

    public void addSavedTrafficSize(long trafficSize) {
    }

    public String getMd5(String value) {
      return null;
    }

    /** A patch here is the whole new apk; an empty one can't be decoded. */
    public void decode(String oldApkPath, String patchPath, String newApkPath) {
      // Files.copy with no options throws if newApkPath already exists. That and any other
      // IOException come out as IllegalStateException, while the empty-patch
      // IllegalArgumentException passes through unchanged.
      try {
        if (new File(patchPath).length() == 0) {
          throw new IllegalArgumentException("not a patch");
        }
        Files.copy(new File(patchPath).toPath(), new File(newApkPath).toPath());
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
