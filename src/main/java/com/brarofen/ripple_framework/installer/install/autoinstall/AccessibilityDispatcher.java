package com.brarofen.ripple_framework.installer.install.autoinstall;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.brarofen.ripple_framework.Config;

import java.util.ArrayList;
import java.util.List;

import core.InstallPageHandler;
import core.AccessibilityEventHandler;
import core.ScreenStateHandler;

/**
 * Accessibility service that forwards every event and lifecycle callback to the registered
 * handlers, and tells state listeners when it connects or unbinds.
 */
public class AccessibilityDispatcher extends AccessibilityService {
  /**
   * Both lists are static, so they are shared by every instance of the service.
   */
  private static List<ServiceStateListener> stateListeners = new ArrayList<ServiceStateListener>();
  private static List<AccessibilityEventHandler> eventHandlers = new ArrayList<AccessibilityEventHandler>();
  /**
   * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
   */
  private static long heartBeatInterval = 24 * 60 * 60 * 1000;
  private static String heartBeatKey = "autoinstall.heart.beat";

  public interface ServiceStateListener {
    void onStateChanged(boolean isRunning);
  }

  /**
   * Listeners are called in the order they were added, on the caller's thread.
   */
  private static void dispatchServiceState(boolean isRunning) {
    for (ServiceStateListener stateListener : stateListeners) {
      stateListener.onStateChanged(isRunning);
    }
  }

  /**
   * Every construction appends both handlers to the shared static list.
   */
  public AccessibilityDispatcher() {
    eventHandlers.add(new InstallPageHandler());
    eventHandlers.add(new ScreenStateHandler());
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    for (AccessibilityEventHandler handler : eventHandlers) {
      handler.onEvent(event, this);
    }
    // Record a heart beat at most once per interval
    long curTime = System.currentTimeMillis();
    // The stored time only moves forward once more than a full interval has passed, so it marks
    // the first event of each interval.
    if (curTime - Config.getLastHeartBeatTime() > heartBeatInterval) {
      Config.setLastHeartBeatTime(curTime);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    for (AccessibilityEventHandler handler : eventHandlers) {
      handler.onUnbind(intent);
    }
    // Handlers are told about the unbind before the listeners learn that the service stopped.
    dispatchServiceState(false);
    return super.onUnbind(intent);
  }

  @Override
  protected void onServiceConnected() {
    super.onServiceConnected();
    // Listeners hear that the service is running before the handlers get onConnected.
    dispatchServiceState(true);
    for (AccessibilityEventHandler handler : eventHandlers) {
      handler.onConnected();
    }
  }

  @Override
  public void onInterrupt() {
    for (AccessibilityEventHandler handler : eventHandlers) {
      handler.onInterrupt();
    }
  }
}
