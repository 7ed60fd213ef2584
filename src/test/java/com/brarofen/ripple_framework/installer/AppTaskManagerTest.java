/*
 * Drives the registry's AppTaskManager through whole app downloads. setUp serves a patterned APK
 * body from the server rule, starts TestRippleApp and registers a listener that records each
 * change of event type in states, which awaitState and the assertions read. Each test builds an
 * app Model, calls downloadAndInstall and polls the main looper until the expected state or
 * install source shows up. The cases are: a PackageInstaller session, which useThePackageInstaller
 * makes available; an ACTION_VIEW install screen followed by a package-added broadcast; reloading
 * and cancelling a stored download in a second DownloadManager; and a download started after a
 * failed install.
 */
package com.brarofen.ripple_framework.installer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.Entity;
import com.brarofen.appmanager.AppManager;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.download.DownloadInfo;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.event.DownloadEvent;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo.EventType;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app's download through the service registry's task manager, against the stand-in server, on
 * to the package installer; and the task states the views see on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTaskManagerTest {

  /**
   * PACKAGE keys the task listener, the download lookups and every install manager query in these
   * tests.
   */
  private static final String PACKAGE = "com.example.game";
  private static final String APK_URL = "http://apps.example/game.apk";

  @Rule public StandInRule server = new StandInRule();

  /**
   * These bytes are served as the APK and compared byte for byte with the downloaded file.
   */
  private final byte[] apk = new byte[20000];
  /**
   * Holds event types in arrival order, with consecutive repeats dropped. The listener appends to
   * it, and the wait helpers and assertions read it.
   */
  private final List<EventType> states = new ArrayList<EventType>();
  private TestRippleApp rippleApp;
  private AppTaskManager appTaskManager;
  private DownloadManager downloadManager;

  @Before
  public void setUp() throws Exception {
    for (int i = 0; i < apk.length; i++) {
      // The varying pattern makes a shifted or truncated copy fail the comparison. For example, i
      // = 40 gives 280, and the byte cast keeps its low eight bits, 24.
      apk[i] = (byte) (i * 7);
    }
    // The APK is written under APK_URL's host and path. The later.apk file is left out until the
    // second test writes it, so its first download fails.
    server.write("apps.example/game.apk", apk);
    rippleApp = TestRippleApp.start();
    // Both managers are looked up after TestRippleApp.start, from the registry that
    // CommonDataContext holds.
    appTaskManager = CommonDataContext.getInstance().getServiceManager("app_task");
    downloadManager = CommonDataContext.getInstance().getServiceManager("download");
    appTaskManager.register(PACKAGE, new Event() {
      @Override
      public void onEvent(InstallTaskInfo info) {
        // A type is added only when it differs from the last one recorded. Repeated DOWNLOADING
        // updates therefore become one entry, and a type seen earlier can still reappear after
        // another: DOWNLOADING, DOWNLOADING, INSTALL_START records as [DOWNLOADING,
        // INSTALL_START].
        if (states.isEmpty() || states.get(states.size() - 1) != info.getEventType()) {
          states.add(info.getEventType());
        }
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    // Stops the app that setUp started.
    rippleApp.stop();
  }

  @Test
  public void downloadsTheAppAndHandsItToThePackageInstaller() throws Exception {
    // the platform's package installer takes sessions
    PackageInstaller packageInstaller = useThePackageInstaller();

    Model model = appModel(APK_URL);
    // Before any download, the task for this model reports INIT.
    assertEquals(EventType.INIT, appTaskManager.getInstallTaskInfo(model).getEventType());
    appTaskManager.downloadAndInstall(model);
    InstallManager installManager = CommonDataContext.getInstance().getServiceManager("install");
    // the session is committed, and the shadow's installer answers success at once
    awaitSessionInstall(installManager);
    // The installer holds a session that names the app's package.
    PackageInstaller.SessionInfo session = packageInstaller.getAllSessions().get(0);
    assertEquals(PACKAGE, session.getAppPackageName());
    DownloadInfo info = downloadManager.getDownloadInfo(PACKAGE);
    assertEquals(DownloadInfo.Status.SUCCESS, info.status);
    // The file at the recorded path matches the served bytes exactly.
    assertArrayEquals(apk, Files.readAllBytes(new File(info.basic.param.filepath).toPath()));
    // containsAll ignores order and any extra states, so only the presence of these three is
    // checked.
    assertTrue(states.toString(), states.containsAll(Arrays.asList(EventType.DOWNLOAD_PENDING,
        EventType.DOWNLOADING, EventType.INSTALL_START)));

    // The session route records package_installer as the install source and reports no failure.
    assertEquals("package_installer", installManager.getInstallSource(PACKAGE));
    assertFalse(installManager.isInstallFailed(PACKAGE));
  }

  @Test
  public void aFailedDownloadStartsAgainAndAFinishedOneIsKeptAcrossRuns() throws Exception {
    // No file exists at this URL yet, so the first attempt ends in DOWNLOAD_FAILED.
    Model model = appModel("http://apps.example/later.apk");
    appTaskManager.downloadAndInstall(model);
    awaitState(EventType.DOWNLOAD_FAILED);

    // the apk is there now: the failed download starts again from nothing and finishes
    server.write("apps.example/later.apk", apk);
    // A second call on the same model restarts the failed task against the file written just
    // above.
    appTaskManager.downloadAndInstall(model);
    awaitState(EventType.DOWNLOAD_SUCCESS);
    DownloadInfo info = downloadManager.getDownloadInfo(PACKAGE);
    assertArrayEquals(apk, Files.readAllBytes(new File(info.basic.param.filepath).toPath()));

    // no package installer session here: the system's install screen takes the apk, and the
    // install ends when the app appears
    InstallManager installManager = CommonDataContext.getInstance().getServiceManager("install");
    // Polls until the install manager records a source, and fails after 20 seconds.
    long deadline = System.currentTimeMillis() + 20000;
    while (installManager.getInstallSource(PACKAGE) == null) {
      idle();
      assertTrue(System.currentTimeMillis() < deadline);
    }
    assertEquals("system_installer", installManager.getInstallSource(PACKAGE));
    // The ACTION_VIEW intent the app started points at the downloaded file's path.
    Intent install = shadowOf(rippleApp.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(info.basic.param.filepath, install.getData().getPath());
    // The package is installed in Robolectric's package manager and the package-added broadcast is
    // sent, after which the task is expected to reach INSTALLED.
    PackageInfo installed = new PackageInfo();
    installed.packageName = PACKAGE;
    installed.applicationInfo = new ApplicationInfo();
    installed.applicationInfo.packageName = PACKAGE;
    shadowOf(rippleApp.app.getPackageManager()).installPackage(installed);
    rippleApp.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
    awaitState(EventType.INSTALLED);
    // the install of an app we downloaded is logged, with where it was installed from
    rippleApp.log.await(new TestLogConfiguration.Match() {
      @Override
      public boolean matches(EventPackage event) {
        // Matches only an INSTALL task event whose result_info names the system installer.
        return event.task_event != null && event.task_event.action == TaskEvent.Action.INSTALL
            && "system_installer".equals(event.task_event.result_info);
      }
    });

    // a new process reads the finished download back from the database
    LoadedEvents subscriber = new LoadedEvents();
    // The subscriber is registered before the new manager's init, so an event posted during init
    // still reaches it.
    EventBus.getDefault().register(subscriber);
    // A separate DownloadManager on the same app context, name and event bus. After init, the loop
    // below waits for its DOWNLOAD_INFO_LOADED event before reading the stored entry.
    DownloadManager again = new DownloadManager(rippleApp.app, "ripple", AppManager.getInstance(),
        EventBus.getDefault());
    again.init();
    deadline = System.currentTimeMillis() + 20000;
    while (!subscriber.types.contains(DownloadEvent.Type.DOWNLOAD_INFO_LOADED)) {
      idle();
      assertTrue(System.currentTimeMillis() < deadline);
    }
    // Unregistering keeps later posts on the shared default bus from reaching this subscriber.
    EventBus.getDefault().unregister(subscriber);
    DownloadInfo stored = again.getDownloadInfo(PACKAGE);
    assertEquals(DownloadInfo.Status.SUCCESS, stored.status);
    assertEquals(info.basic.param.filepath, stored.basic.param.filepath);
    // totalSize equals the 20000 bytes that were served.
    assertEquals(apk.length, stored.basic.totalSize);

    // cancelled, it is gone with its file
    again.cancel(stored);
    deadline = System.currentTimeMillis() + 20000;
    // The effects of cancel are polled for rather than asserted at once. The loop ends only when
    // both the record and the file are gone.
    while (again.getDownloadInfo(PACKAGE) != null
        || new File(stored.basic.param.filepath).exists()) {
      idle();
      assertTrue(System.currentTimeMillis() < deadline);
    }
  }

  @Test
  public void aDownloadStartedAfterAFailedInstallShowsItsProgress() throws Exception {
    PackageInstaller packageInstaller = useThePackageInstaller();
    InstallManager installManager = CommonDataContext.getInstance().getServiceManager("install");

    // This path under the cache directory was never written, so the install ends in INSTALL_ERROR
    // without opening a session.
    installManager.install(new File(rippleApp.app.getCacheDir(), "gone.apk").getPath(), PACKAGE);
    awaitState(EventType.INSTALL_ERROR);
    assertEquals(0, packageInstaller.getAllSessions().size());

    appTaskManager.downloadAndInstall(appModel(APK_URL));
    awaitSessionInstall(installManager);
    // indexOf finds the first INSTALL_ERROR, so only states recorded after it count. The download
    // states checked here must therefore come from this later download.
    List<EventType> afterError =
        states.subList(states.indexOf(EventType.INSTALL_ERROR), states.size());
    assertTrue(states.toString(), afterError.containsAll(Arrays.asList(EventType.DOWNLOAD_PENDING,
        EventType.DOWNLOADING)));
  }

  private PackageInstaller useThePackageInstaller() {
    // Registers an activity for the CONFIRM_PERMISSIONS intent in Robolectric's package manager.
    // Tests that call this expect a PackageInstaller session, while the test that doesn't call it
    // gets an ACTION_VIEW install screen.
    ResolveInfo confirm = new ResolveInfo();
    confirm.activityInfo = new ActivityInfo();
    confirm.activityInfo.packageName = "com.android.packageinstaller";
    confirm.activityInfo.name = "ConfirmActivity";
    shadowOf(rippleApp.app.getPackageManager()).addResolveInfoForIntent(
        new Intent("android.content.pm.action.CONFIRM_PERMISSIONS"), confirm);
    return rippleApp.app.getPackageManager().getPackageInstaller();
  }

  private void awaitSessionInstall(InstallManager installManager) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    // The wait ends only when a source has been recorded and no install is still in progress for
    // the package.
    while (installManager.getInstallSource(PACKAGE) == null || installManager.isInstalling(PACKAGE)) {
      idle();
      assertTrue("no install in time, states " + states, System.currentTimeMillis() < deadline);
    }
  }

  /**
   * A subscriber for the greenrobot EventBus, which finds the public onEvent method by its name.
   * It collects the type of every DownloadEvent posted.
   */
  public static class LoadedEvents {
    final List<DownloadEvent.Type> types = new ArrayList<DownloadEvent.Type>();

    public void onEvent(DownloadEvent event) {
      types.add(event.type);
    }
  }

  private void awaitState(EventType state) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20000;
    while (!states.contains(state)) {
      idle();
      assertTrue("no " + state + " in time, states " + states,
          System.currentTimeMillis() < deadline);
    }
  }

  /**
   * Builds a Model with content type APP and id 1 for PACKAGE, with one APK at version code 2
   * whose download URL is the given one.
   */
  private static Model appModel(String url) {
    ApkDetail apk = new ApkDetail.Builder().download_url(new DownloadUrl.Builder().url(url).build())
        .version_code(2).build();
    AppDetail app = new AppDetail.Builder().package_name(PACKAGE).title("Game")
        .apk(Collections.singletonList(apk)).build();
    return new Model(new Entity.Builder().id(1L).content_type(ContentTypeEnum.ContentType.APP)
        .detail(new Detail.Builder().app_detail(app).build()).build());
  }

  private static void idle() throws InterruptedException {
    // Runs the pending main-looper tasks, then gives other threads 10 ms. Callers repeat this
    // until their 20-second deadline.
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(10);
  }
}
