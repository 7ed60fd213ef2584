/*
 * Checks a verification for a token and method through the manager and forwards the reply through
 * onResponse; without a manager or network it posts onCancel.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class CheckVerificationRunnable extends AccountOperation implements Runnable {

    private String method;
    private String token;


    public CheckVerificationRunnable(String type, String token, String method,
                                     IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
        // The first constructor argument becomes the type returned in callbacks.
        super(type, accountProcess,wdjAccountManager);
        this.method = method;
        this.token = token;
        // Clearing needMember lets a memberless success reach onSuccess(null, type).
        this.needMember = false;
    }

    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.checkVerification(token, method));
            }
        } else {
            postCancelOperation();
        }

    }

}
