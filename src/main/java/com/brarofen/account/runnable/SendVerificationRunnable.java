/*
 * Sends a verification request through the account manager: run passes the result of
 * sendVerification(token, method) to onResponse, and calls postCancelOperation when needRun is
 * false or no manager was given.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class SendVerificationRunnable extends AccountOperation implements Runnable {
  private final String method;
  private final String token;

  public SendVerificationRunnable(String type, String token, String method, IAccountProcessListener accountProcess,
      WDJAccountManager wdjAccountManager) {
    super(type, accountProcess, wdjAccountManager);
    this.method = method;
    this.token = token;
    // Assigned after the super call, so this value replaces whatever the superclass constructor
    // set.
    needMember = false;
  }

  @Override
  public void run() {
    if (needRun()) {
      if (wdjAccountManager == null) {
        postCancelOperation();
      } else {
        onResponse(this.wdjAccountManager.sendVerification(this.token, this.method));
      }
    } else {
      postCancelOperation();
    }
  }
}
