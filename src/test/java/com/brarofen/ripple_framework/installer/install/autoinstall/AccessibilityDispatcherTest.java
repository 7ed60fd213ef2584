/*
 * Tests AccessibilityDispatcher against a Robolectric-built installer window, whose root holds a
 * title and an enabled, clickable Install button. Each test sends window-state-changed events from
 * the installer package, then reads the actions performed on that button and the
 * AccessibilityConfig values the service sets.
 */
package com.brarofen.ripple_framework.installer.install.autoinstall;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityDispatcherTest {

  private static final String INSTALLER = "com.google.android.packageinstaller";

  /**
   * installerShown sets this field and clicks() reads it, so clicks() only works after
   * installerShown has run.
   */
  private AccessibilityNodeInfo installButton;

  @Before
  public void setUp() {
    // The application context is handed to GlobalConfig before any service is created.
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
  }

  /** A service showing the installer's window: a title and its Install button. */
  private AccessibilityDispatcher installerShown() {
    AccessibilityDispatcher service = Robolectric.setupService(AccessibilityDispatcher.class);
    // onServiceConnected is called directly before any event is sent to the service.
    service.onServiceConnected();
    AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
    root.setPackageName(INSTALLER);
    AccessibilityNodeInfo title = AccessibilityNodeInfo.obtain();
    title.setText("Do you want to install this app?");
    shadowOf(root).addChild(title);
    installButton = AccessibilityNodeInfo.obtain();
    installButton.setText("Install");
    installButton.setClassName("android.widget.Button");
    installButton.setClickable(true);
    installButton.setEnabled(true);
    shadowOf(root).addChild(installButton);
    // The service is given this root as its active window, with the title and the button as its
    // two children.
    shadowOf(service).setRootInActiveWindow(root);
    return service;
  }

  private static AccessibilityEvent installerEvent() {
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName(INSTALLER);
    return event;
  }

  private List<Integer> clicks() {
    return shadowOf(installButton).getPerformedActions();
  }

  @Test
  public void installWindowEventClicksInstall() {
    AccessibilityDispatcher service = installerShown();
    service.onAccessibilityEvent(installerEvent());

    // The button gets exactly one action, ACTION_CLICK.
    assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), clicks());
    // One auto-install step is counted, and the service is recorded as contacted.
    assertEquals(1, AccessibilityConfig.getKeyAutoInstallSaveSteps());
    assertTrue(AccessibilityConfig.getAccessibilityContacted());
  }

  @Test
  public void aSecondServiceInstanceClicksOnce() {
    // A first instance is created but never connected and never given events. The connected second
    // instance still clicks just once.
    Robolectric.setupService(AccessibilityDispatcher.class);
    AccessibilityDispatcher service = installerShown();
    service.onAccessibilityEvent(installerEvent());

    assertEquals(1, clicks().size());
  }

  @Test
  public void noClickWhenBlockedOrTurnedOff() {
    AccessibilityDispatcher service = installerShown();
    // The first event arrives with the block set. The second arrives with the block cleared but
    // auto install turned off.
    AccessibilityConfig.setAutoInstallBlock(true);
    service.onAccessibilityEvent(installerEvent());
    AccessibilityConfig.setAutoInstallBlock(false);
    AccessibilityConfig.setAutoInstallEnable(false);
    service.onAccessibilityEvent(installerEvent());

    // Neither of the two events leads to a click.
    assertTrue(clicks().isEmpty());
  }
}
