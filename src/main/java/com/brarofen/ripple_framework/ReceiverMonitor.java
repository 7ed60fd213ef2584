/*
 * Keeps one shared instance that fans out network and installed-app changes to registered
 * listeners. Network changes come in through notifyNetworkChange. App changes come from a package
 * receiver, registered on the application context the first time an app listener is added. Both
 * listener lists share the instance lock, and each notify copies its list under that lock, then
 * calls the listeners outside it.
 */
package com.brarofen.ripple_framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.brarofen.base.config.GlobalConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the network changes the app's receivers get on to the listeners added here, and the
 * changes of installed apps, which it listens for once an app listener is added.
 */
public class ReceiverMonitor {

  private static ReceiverMonitor instance;

  private final List<NetworkChangeListener> networkChangeListeners = new ArrayList<NetworkChangeListener>();
  private final List<AppChangeListener> appChangeListeners = new ArrayList<AppChangeListener>();
  /**
   * Null until the first addAppChangeListener; once set, the receiver is never registered again.
   */
  private BroadcastReceiver packageReceiver;

  public interface NetworkChangeListener {
    void onNetworkChange(NetworkInfo networkInfo);
  }

  public enum AppActionType {
    REMOVED, REPLACED, CHANGED
  }

  public interface AppChangeListener {
    void onPackageChanged(AppActionType type, List<String> packageNames);
  }

  private ReceiverMonitor() {
  }

  public static synchronized ReceiverMonitor getInstance() {
    if (instance == null) {
      instance = new ReceiverMonitor();
    }
    return instance;
  }

  public synchronized void addNetworkChangeListener(NetworkChangeListener listener) {
    // contains compares with equals, so a listener added twice is still told only once per change.
    if (!networkChangeListeners.contains(listener)) {
      networkChangeListeners.add(listener);
    }
  }

  public synchronized void removeNetworkChangeListener(NetworkChangeListener listener) {
    networkChangeListeners.remove(listener);
  }

  /**
   * Listeners may remove themselves while they are told, so a copy of the list is walked.
   */
  public void notifyNetworkChange(NetworkInfo networkInfo) {
    List<NetworkChangeListener> listeners;
    synchronized (this) {
      listeners = new ArrayList<NetworkChangeListener>(networkChangeListeners);
    }
    for (NetworkChangeListener listener : listeners) {
      listener.onNetworkChange(networkInfo);
    }
  }

  public synchronized void addAppChangeListener(AppChangeListener listener) {
    if (!appChangeListeners.contains(listener)) {
      appChangeListeners.add(listener);
    }
    if (packageReceiver == null) {
      packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Without a data URI there is no package name to report, so the broadcast is dropped.
          if (intent.getData() == null) {
            return;
          }
          AppActionType type;
          if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            type = AppActionType.REPLACED;
          } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            type = AppActionType.CHANGED;
          } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            type = AppActionType.REMOVED;
          } else {
            // the removal half of a replace, told as REPLACED
            return;
          }
          // A data URI of "package:com.example.app" gives the scheme-specific part
          // "com.example.app", sent as a one-item list.
          notifyAppChange(type, Collections.singletonList(intent.getData().getSchemeSpecificPart()));
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
      filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
      // Package broadcasts carry a "package:" data URI, and a filter without this scheme would
      // match none of them.
      filter.addDataScheme("package");
      GlobalConfig.getAppContext().registerReceiver(packageReceiver, filter);
    }
  }

  private void notifyAppChange(AppActionType type, List<String> packageNames) {
    List<AppChangeListener> listeners;
    synchronized (this) {
      // Because listeners run outside the lock, they may add or remove listeners while being told.
      listeners = new ArrayList<AppChangeListener>(appChangeListeners);
    }
    for (AppChangeListener listener : listeners) {
      listener.onPackageChanged(type, packageNames);
    }
  }
}
