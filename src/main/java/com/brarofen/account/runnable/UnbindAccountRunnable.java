/*
 * Unbinds the account for one platform id: run passes unbindAccount's result to onResponse, or
 * calls postCancelOperation when needRun fails or no manager exists.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class UnbindAccountRunnable extends AccountOperation implements Runnable {
  private final String platId;

  public UnbindAccountRunnable(String platId, String tag, IAccountProcessListener accountProcess,
      WDJAccountManager wdjAccountManager) {
    super(tag, accountProcess, wdjAccountManager);
    this.platId = platId;
  }

  @Override
  public void run() {
    if (needRun()) {
      // A null manager is handled like a refused run, not by throwing.
      if (wdjAccountManager == null) {
        postCancelOperation();
      } else {
        onResponse(wdjAccountManager.unbindAccount(platId));
      }
    } else {
      postCancelOperation();
    }
  }

}
