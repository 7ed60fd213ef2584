/*
 * Checks an activation code: run forwards verifyActiveCode's result to onResponse, and calls
 * postCancelOperation when needRun is false or the manager is null.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class VerifyActiveCodeRunnable extends AccountOperation implements Runnable {
  private final String code;
  private final String type;

  public VerifyActiveCodeRunnable(String type, String code, String tag, IAccountProcessListener accountProcess,
      WDJAccountManager wdjAccountManager) {
    super(tag, accountProcess, wdjAccountManager);
    this.code = code;
    // Kept apart from the tag: only the tag goes to the superclass, while this type goes to
    // verifyActiveCode.
    this.type = type;
  }

  @Override
  public void run() {
    if (needRun()) {
      if (wdjAccountManager == null) {
        postCancelOperation();
      } else {
        onResponse(wdjAccountManager.verifyActiveCode(this.type, this.code));
      }
    } else {
      postCancelOperation();
    }
  }

}
