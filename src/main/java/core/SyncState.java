package core;

import com.brarofen.account.AccountConfig;

/**
 * Whether the app syncs with an account: it does while one is signed in.
 */
public class SyncState {

  public static boolean isEnabled() {
    return AccountConfig.isLogin();
  }
}
