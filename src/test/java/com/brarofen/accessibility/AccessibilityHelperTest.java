package com.brarofen.accessibility;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.ReceiverMonitor;
import com.brarofen.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {

  private static final String DISPATCHER =
      "com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(app);
  }

  @Test
  public void blockListCheckFollowsTheServer() throws Exception {
    File info = new File(folder.getRoot(), "api.example/api/v1/autoinstall/info.json");
    info.getParentFile().mkdirs();
    StandInServer server = new StandInServer(folder.getRoot(), 0);
    try {
      StandInServer.pointJvmAt(server.getAddress());

      // The first connected network change runs the check.
      Files.write(info.toPath(), "{\"isBlocked\":true}".getBytes(StandardCharsets.UTF_8));
      assertFalse(AccessibilityHelper.isFroceTurnOff());
      ReceiverMonitor.getInstance().notifyNetworkChange(null);
      assertTrue(waitForBlock(true));

      Files.write(info.toPath(), "{\"isBlocked\":false}".getBytes(StandardCharsets.UTF_8));
      AccessibilityHelper.checkInBlockList();
      assertTrue(waitForBlock(false));
    } finally {
      server.close();
    }
  }

  private static boolean waitForBlock(boolean blocked) throws InterruptedException {
    for (int i = 0; i < 500 && AccessibilityConfig.getAutoInstallBlock() != blocked; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    return AccessibilityConfig.getAutoInstallBlock() == blocked;
  }

  @Test
  public void jumpOpensTheServiceToggleElseSettings() {
    Intent accessibility = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(accessibility, settingsActivity());
    assertTrue(AccessibilityHelper.jumpToAccessibilitySettings(app));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("android.settings.ACCESSIBILITY_SETTINGS", started.getAction());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    Bundle args = started.getBundleExtra(":settings:show_fragment_args");
    assertEquals(new ComponentName(app, DISPATCHER), args.getParcelable("component_name"));

    shadowOf(app.getPackageManager()).removeResolveInfosForIntent(accessibility, "com.android.settings");
    assertFalse(AccessibilityHelper.jumpToAccessibilitySettings(app));
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"),
        settingsActivity());
    assertTrue(AccessibilityHelper.jumpToAccessibilitySettings(app));
    assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
  }

  private static ResolveInfo settingsActivity() {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.android.settings";
    info.activityInfo.name = "com.android.settings.Settings";
    return info;
  }

  @Test
  public void enabledWhenTheSystemListsThisAppsDispatcher() {
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        "com.other/.Service:" + new ComponentName(app, DISPATCHER).flattenToString());
    assertTrue(AccessibilityHelper.isAccessibilityEnabled());

    // Contacted once and now off in Settings: forced off.
    AccessibilityConfig.setAccessibilityContacted(true);
    assertFalse(AccessibilityHelper.isFroceTurnOff());
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
    assertTrue(AccessibilityHelper.isFroceTurnOff());
  }
}
