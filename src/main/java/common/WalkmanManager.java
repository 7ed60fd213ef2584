/*
 * Hands out one shared instance, created lazily under a lock on the first getInstance call. Its
 * ConnectionManager is built at that moment from the app context in GlobalConfig.
 */
package common;

import com.brarofen.base.config.GlobalConfig;

/**
 * Entry to the walkman player from the app's screens.
 */
public class WalkmanManager {

  private static WalkmanManager instance;

  private final ConnectionManager connectionManager =
      new ConnectionManager(GlobalConfig.getAppContext());

  public static synchronized WalkmanManager getInstance() {
    if (instance == null) {
      instance = new WalkmanManager();
    }
    return instance;
  }

  public ConnectionManager getConnectionManager() {
    return connectionManager;
  }
}
