/*
 * An Android accessibility service that passes each system callback to two handler objects created
 * in its constructor. It also tells the static state listeners when the service connects or
 * unbinds. Every event goes to AutoInstallImpl and then to HibernationImpl, and after that a
 * heartbeat time is stored in AccessibilityConfig no more than once per interval.
 */
package com.brarofen.ripple_framework.installer.install.autoinstall;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.brarofen.accessibility.IAccessibilityImpl;
import com.brarofen.accessibility.autoinstall.AutoInstallImpl;
import com.brarofen.accessibility.hibernation.HibernationImpl;
import com.brarofen.accessibility.utils.AccessibilityConfig;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityDispatcher extends AccessibilityService {
  /**
   * The listeners are shared by every instance of the service; each instance has its own handlers.
   */
  private static List<ServiceStateListener> stateListeners = new ArrayList<ServiceStateListener>();
  private List<IAccessibilityImpl> eventHandlers = new ArrayList<IAccessibilityImpl>();
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. The product still fits in int before it
   * is widened to long.
   */
  private static long heartBeatInterval = 24 * 60 * 60 * 1000;
  private static String heartBeatKey = "autoinstall.heart.beat";

  public interface ServiceStateListener {
    void onStateChanged(boolean isRunning);
  }

  /**
   * Listeners are called in the order they were added, on the thread that delivers the service
   * callback.
   */
  private static void dispatchServiceState(boolean isRunning) {
    for (ServiceStateListener stateListener : stateListeners) {
      stateListener.onStateChanged(isRunning);
    }
  }

  public AccessibilityDispatcher() {
    eventHandlers.add(new AutoInstallImpl());
    eventHandlers.add(new HibernationImpl());
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    for (IAccessibilityImpl handler : eventHandlers) {
      handler.onAccessibilityEvent(event, this);
    }
    // Record a heart beat at most once per interval
    long curTime = System.currentTimeMillis();
    // The check is strictly greater than. If the last heartbeat was 10:00 yesterday and it is now
    // 10:01, the gap is 86,460,000 ms, so a new time is stored; at 09:59 nothing is written.
    if (curTime - AccessibilityConfig.getLastHeartBeatTime() > heartBeatInterval) {
      AccessibilityConfig.setLastHeartBeatTime(curTime);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    for (IAccessibilityImpl handler : eventHandlers) {
      handler.onUnbind(intent);
    }
    // Handlers learn of the unbind before listeners are told the service stopped, and both happen
    // before the base class handles it.
    dispatchServiceState(false);
    return super.onUnbind(intent);
  }

  @Override
  protected void onServiceConnected() {
    super.onServiceConnected();
    // Listeners hear that the service is running before any handler gets its own
    // onServiceConnected.
    dispatchServiceState(true);
    for (IAccessibilityImpl handler : eventHandlers) {
      handler.onServiceConnected();
    }
  }

  @Override
  public void onInterrupt() {
    for (IAccessibilityImpl handler : eventHandlers) {
      handler.onInterrupt();
    }
  }
}
