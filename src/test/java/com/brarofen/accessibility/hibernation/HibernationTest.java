package com.brarofen.accessibility.hibernation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HibernationTest {

  private static final String SETTINGS = "com.android.settings";
  private static final List<String> RUNNING = Arrays.asList("com.app.one", "com.whatsapp", "com.app.two");

  private Application app;
  private int windowId;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
    List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    for (String packageName : RUNNING) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      shadowOf(app.getPackageManager()).installPackage(info);
      ActivityManager.RunningAppProcessInfo process =
          new ActivityManager.RunningAppProcessInfo(packageName, processes.size() + 100, null);
      process.pkgList = new String[] {packageName};
      processes.add(process);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

    // The app-details screen is an alias in the settings app.
    ResolveInfo details = new ResolveInfo();
    details.activityInfo = new ActivityInfo();
    details.activityInfo.packageName = SETTINGS;
    details.activityInfo.name = SETTINGS + ".applications.InstalledAppDetailsTop";
    details.activityInfo.targetActivity = SETTINGS + ".applications.InstalledAppDetails";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
        "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", app.getPackageName(), null)),
        details);
  }

  @Test
  public void twoSelectedAppsAreForceStoppedThroughTheirDetailsScreens() {
    HibernationManager manager = HibernationManager.getInstance();
    List<String> killable = manager.getKillableList();
    assertEquals(Arrays.asList("com.app.one", "com.app.two"), killable);
    assertEquals(Collections.singletonList("com.whatsapp"), manager.getWhiteList());

    Map<String, Long> selected = new LinkedHashMap<String, Long>();
    for (String packageName : killable) {
      selected.put(packageName, 4L << 20);
    }
    Activity booster = Robolectric.buildActivity(Activity.class).setup().get();
    AccessibilityDispatcher service = Robolectric.setupService(AccessibilityDispatcher.class);
    manager.startHibernation(selected, booster);
    assertTrue(manager.isRunning());

    for (String packageName : killable) {
      Intent details = shadowOf(booster).getNextStartedActivity();
      assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
      assertEquals("package:" + packageName, details.getDataString());

      AccessibilityNodeInfo forceStop = button("Force stop", null);
      showWindow(service, forceStop);
      AccessibilityNodeInfo ok = button("OK", "android:id/button1");
      showWindow(service, ok);
      assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
          shadowOf(forceStop).getPerformedActions());
      assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
          shadowOf(ok).getPerformedActions());

      app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", packageName, null)));
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertFalse(manager.isRunning());
    Intent back = shadowOf(booster).getNextStartedActivity();
    assertEquals(Activity.class.getName(), back.getComponent().getClassName());
    assertTrue(back.getBooleanExtra("EXTRA_FINISH_SELF", false));
  }

  private static AccessibilityNodeInfo button(String text, String viewId) {
    AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
    button.setPackageName(SETTINGS);
    button.setText(text);
    button.setViewIdResourceName(viewId);
    button.setClickable(true);
    button.setEnabled(true);
    return button;
  }

  /** A new settings window holding the button, and its event reaching the service. */
  private void showWindow(AccessibilityDispatcher service, AccessibilityNodeInfo button) {
    AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
    root.setPackageName(SETTINGS);
    shadowOf(root).addChild(button);
    shadowOf(service).setRootInActiveWindow(root);
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName(SETTINGS);
    ShadowAccessibilityRecord record = Shadow.extract(event);
    record.setSourceNode(root);
    record.setWindowId(++windowId);
    service.onAccessibilityEvent(event);
  }
}
