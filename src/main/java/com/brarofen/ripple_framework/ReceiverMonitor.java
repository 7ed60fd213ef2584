package com.brarofen.ripple_framework;

import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the network changes the app's receivers get on to the listeners added here.
 */
public class ReceiverMonitor {

  private static ReceiverMonitor instance;

  private final List<NetworkChangeListener> networkChangeListeners = new ArrayList<NetworkChangeListener>();

  public interface NetworkChangeListener {
    void onNetworkChange(NetworkInfo networkInfo);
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
}
