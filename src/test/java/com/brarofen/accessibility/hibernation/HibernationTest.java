/*
 * Drives the hibernation flow end to end under Robolectric: a HibernationManager is started on a
 * chosen set of running packages, and for each package it opens the settings details screen. It
 * then reacts to fake settings windows fed to the AccessibilityDispatcher by clicking their
 * buttons, and moves on once the package-restarted broadcast arrives. setUp installs three running
 * packages and a resolvable details screen, and clears the manager singleton so each test starts
 * fresh. The tests check the lists, the clicks, the timeout path, cancelling, and the booster
 * screen opened through the content provider.
 */
package com.brarofen.accessibility.hibernation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.brarofen.accessibility.hibernation.activity.BoosterHomeActivity;
import com.brarofen.accessibility.hibernation.view.AppHibernatingView;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.ripple_framework.accessibility.R;
import com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HibernationTest {

  /**
   * One package name serves the resolve info, the nodes and the events, so the fake windows come
   * from the same app the details intent resolves to.
   */
  private static final String SETTINGS = "com.android.settings";
  /**
   * The three packages are installed and reported as running; by the first test's assertions the
   * middle one lands on the white list and the other two stay killable, in this order.
   */
  private static final List<String> RUNNING = Arrays.asList("com.app.one", "com.whatsapp", "com.app.two");

  private Application app;
  /**
   * Pre-incremented by showWindow, so the first window gets id 1 and every later window a new id.
   */
  private int windowId;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
    // Each test's application is a new process: the manager of an earlier one goes.
    Field instance = HibernationManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // The null target is accepted because the field is static; writing null drops the manager an
    // earlier test left behind.
    instance.set(null, null);
    // Each package gets an installed PackageInfo and a running process entry whose pid is the list
    // size plus 100, so 100, 101 and 102.
    List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    for (String packageName : RUNNING) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      shadowOf(app.getPackageManager()).installPackage(info);
      ActivityManager.RunningAppProcessInfo process =
          new ActivityManager.RunningAppProcessInfo(packageName, processes.size() + 100, null);
      // pkgList ties the process to its package name.
      process.pkgList = new String[] {packageName};
      processes.add(process);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

    // The app-details screen is an alias in the settings app.
    ResolveInfo details = new ResolveInfo();
    details.activityInfo = new ActivityInfo();
    details.activityInfo.packageName = SETTINGS;
    details.activityInfo.name = SETTINGS + ".applications.InstalledAppDetailsTop";
    // Setting targetActivity makes the resolved name an alias of another activity; the
    // plain-activity test replaces this entry with one that has none.
    details.activityInfo.targetActivity = SETTINGS + ".applications.InstalledAppDetails";
    // The entry is registered for the details intent carrying this app's own package.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
        "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", app.getPackageName(), null)),
        details);
  }

  @Test
  public void twoSelectedAppsAreForceStoppedThroughTheirDetailsScreens() {
    HibernationManager manager = HibernationManager.getInstance();
    List<String> killable = manager.getKillableList();
    // Killable and white-list contents follow the running order with the protected package taken
    // out.
    assertEquals(Arrays.asList("com.app.one", "com.app.two"), killable);
    assertEquals(Collections.singletonList("com.whatsapp"), manager.getWhiteList());

    Map<String, Long> selected = new LinkedHashMap<String, Long>();
    for (String packageName : killable) {
      // 4L << 20 is 4,194,304 bytes, so two selected apps add up to the 8MB in the result title.
      selected.put(packageName, 4L << 20);
    }
    // The details intents are started from this activity, so getNextStartedActivity on it returns
    // them in order.
    Activity booster = Robolectric.buildActivity(Activity.class).setup().get();
    AccessibilityDispatcher service = Robolectric.setupService(AccessibilityDispatcher.class);
    manager.startHibernation(selected, booster);
    assertTrue(manager.isRunning());

    // For each app: the details intent is checked, the force-stop window and then the confirm
    // dialog are shown, each button must get exactly one click, and the restarted broadcast lets
    // the run go on to the next app.
    for (String packageName : killable) {
      Intent details = shadowOf(booster).getNextStartedActivity();
      assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
      assertEquals("package:" + packageName, details.getDataString());

      // Null view id: this button can only be found by its text.
      AccessibilityNodeInfo forceStop = button("Force stop", null);
      showWindow(service, forceStop);
      // android:id/button1 is the platform id of a dialog's positive button.
      AccessibilityNodeInfo ok = button("OK", "android:id/button1");
      showWindow(service, ok);
      assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
          shadowOf(forceStop).getPerformedActions());
      assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
          shadowOf(ok).getPerformedActions());

      app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", packageName, null)));
      // Idling the main looper delivers the broadcast before the next loop turn reads the next
      // started intent.
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertFalse(manager.isRunning());
    TextView result = (TextView) hibernatingScreen().findViewById(R.id.hibernate_finish_title);
    // The title reports both the count of stopped apps and the summed sizes (2 × 4MB).
    assertEquals("2 apps asleep, 8MB freed", result.getText().toString());
    Intent back = shadowOf(booster).getNextStartedActivity();
    assertEquals(Activity.class.getName(), back.getComponent().getClassName());
    // After the run the manager returns to the booster's own class with EXTRA_FINISH_SELF set to
    // true.
    assertTrue(back.getBooleanExtra("EXTRA_FINISH_SELF", false));
  }

  @Test
  public void anAppIsForceStoppedWhenTheDetailsScreenIsAPlainActivity() {
    Intent query = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
        Uri.fromParts("package", app.getPackageName(), null));
    // Removes the alias entry from setUp so only the plain entry, with no targetActivity,
    // resolves.
    shadowOf(app.getPackageManager()).removeResolveInfosForIntent(query, SETTINGS);
    ResolveInfo details = new ResolveInfo();
    details.activityInfo = new ActivityInfo();
    details.activityInfo.packageName = SETTINGS;
    details.activityInfo.name = SETTINGS + ".applications.InstalledAppDetails";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, details);

    HibernationManager manager = HibernationManager.getInstance();
    AccessibilityDispatcher service = Robolectric.setupService(AccessibilityDispatcher.class);
    // A single app with any size is enough; only the force-stop click is checked.
    manager.startHibernation(Collections.singletonMap("com.app.one", 1L),
        Robolectric.buildActivity(Activity.class).setup().get());
    AccessibilityNodeInfo forceStop = button("Force stop", null);
    showWindow(service, forceStop);
    assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
        shadowOf(forceStop).getPerformedActions());
  }

  @Test
  public void anAppThatNeverStopsCountsAsFailedAndTheNextGoesOn() {
    HibernationManager manager = HibernationManager.getInstance();
    Map<String, Long> selected = new LinkedHashMap<String, Long>();
    selected.put("com.app.one", 1L);
    selected.put("com.app.two", 1L);
    Activity booster = Robolectric.buildActivity(Activity.class).setup().get();
    manager.startHibernation(selected, booster);
    assertEquals("package:com.app.one", shadowOf(booster).getNextStartedActivity().getDataString());

    // No window and no broadcast ever arrive for the first app, yet within three seconds the run
    // gives up on it and opens the second app's details screen.
    shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    assertEquals("package:com.app.two", shadowOf(booster).getNextStartedActivity().getDataString());
    assertEquals("1/2", ((TextView) hibernatingScreen().findViewById(R.id.hibernate_count)).getText().toString());

    // Cancelling from the floating screen and letting a second pass both ends the run and removes
    // that screen from the window manager.
    hibernatingScreen().findViewById(R.id.hibernate_cancel).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    assertFalse(manager.isRunning());
    assertEquals(null, hibernatingScreen());
  }

  @Test
  public void theUsersChoiceMovesAppsBetweenTheLists() {
    HibernationManager manager = HibernationManager.getInstance();
    // The lists are built once before the choice so the run has lists to change.
    manager.getKillableList();
    // The user picks the protected app and leaves com.app.one out.
    Map<String, Long> selected = new LinkedHashMap<String, Long>();
    selected.put("com.app.two", 1L);
    selected.put("com.whatsapp", 1L);
    manager.startHibernation(selected, Robolectric.buildActivity(Activity.class).setup().get());
    // Idling lets the started run post its first steps before stopHibernation ends it.
    shadowOf(Looper.getMainLooper()).idle();
    manager.stopHibernation();

    // A selected protected app becomes killable and an unselected killable one becomes protected.
    assertEquals(Arrays.asList("com.app.two", "com.whatsapp"), manager.getKillableList());
    assertEquals(Collections.singletonList("com.app.one"), manager.getWhiteList());
  }

  @Test
  public void theProviderOpensTheBoosterWhichPutsTheAppsLeftSelectedToSleep() throws Exception {
    TestLogConfiguration.start();
    try {
      openTheBoosterAndPutTheAppsLeftSelectedToSleep();
    } finally {
      TestLogConfiguration.stop();
    }
  }

  private void openTheBoosterAndPutTheAppsLeftSelectedToSleep() {
    // The provider update reports one changed row and starts the booster screen, whose intent is
    // taken from the application shadow.
    assertEquals(1, app.getContentResolver().update(
        Uri.parse("content://com.brarofen.accessibility/hibernation/startOnBoard"), null, null, null));
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(BoosterHomeActivity.class.getName(), open.getComponent().getClassName());

    // The show-on-board flag and the two secure settings make the dispatcher count as an enabled
    // accessibility service.
    AccessibilityConfig.setKeyShowHibernationOnBoard(true);
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        new ComponentName(app, AccessibilityDispatcher.class).flattenToString());
    // Tasks run inline on the calling thread, so the app lists load during setup and the following
    // idle.
    ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
      @Override
      public void execute(Runnable command) {
        command.run();
      }
    });
    Activity booster = Robolectric.buildActivity(BoosterHomeActivity.class, open).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    TextView toSleep = (TextView) booster.findViewById(R.id.black_list_title);
    // Two killable apps and one protected app from setUp.
    assertEquals("2 apps to put to sleep", toSleep.getText().toString());
    assertEquals("1 protected apps",
        ((TextView) booster.findViewById(R.id.white_list_title)).getText().toString());

    // The user keeps com.app.two awake and starts.
    View appTwo = ((android.view.ViewGroup) booster.findViewById(R.id.black_list_detail)).getChildAt(1);
    // Child 1 of the killable list is the second killable package, so unchecking it leaves one app
    // to put to sleep.
    appTwo.findViewById(R.id.check_box).performClick();
    assertEquals("1 apps to put to sleep", toSleep.getText().toString());
    booster.findViewById(R.id.button_start).performClick();
    assertTrue(HibernationManager.getInstance().isRunning());
    // The run begins with the only app still selected.
    assertEquals("package:com.app.one", shadowOf(booster).getNextStartedActivity().getDataString());
  }

  /** The floating screen the run shows, or null. */
  private View hibernatingScreen() {
    // The window manager shadow lists every view added as a window.
    ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    for (View view : windowManager.getViews()) {
      if (view instanceof AppHibernatingView) {
        return view;
      }
    }
    return null;
  }

  private static AccessibilityNodeInfo button(String text, String viewId) {
    AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
    button.setPackageName(SETTINGS);
    button.setText(text);
    button.setViewIdResourceName(viewId);
    // Clickable and enabled, so it can be clicked through the accessibility API.
    button.setClickable(true);
    button.setEnabled(true);
    return button;
  }

  /** A new settings window holding the button, and its event reaching the service. */
  private void showWindow(AccessibilityDispatcher service, AccessibilityNodeInfo button) {
    AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
    root.setPackageName(SETTINGS);
    shadowOf(root).addChild(button);
    // Setting the root as the active window lets the service look the button up under it.
    shadowOf(service).setRootInActiveWindow(root);
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName(SETTINGS);
    ShadowAccessibilityRecord record = Shadow.extract(event);
    record.setSourceNode(root);
    // A fresh window id makes each event look like a separate window.
    record.setWindowId(++windowId);
    // The event is handed straight to the service rather than going through a real accessibility
    // connection.
    service.onAccessibilityEvent(event);
  }
}
