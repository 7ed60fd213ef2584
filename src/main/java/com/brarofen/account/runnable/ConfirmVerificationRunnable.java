/*
 * Confirms a verification code for a token and method through the manager, reporting the reply
 * through onResponse or posting onCancel when offline or without a manager.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ConfirmVerificationRunnable extends AccountOperation implements Runnable {

    private String code;
    private String method;
    private String token;


    public ConfirmVerificationRunnable(String type, String token, String method, String code,
                                       IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
        super(type, accountProcess,wdjAccountManager);
        this.code = code;
        this.method = method;
        this.token = token;
        // With needMember cleared, a success without member data is delivered as onSuccess(null,
        // type) instead of onCancel.
        this.needMember = false;
    }

    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.confirmVerification(token, method, code));
            }
        } else {
            postCancelOperation();
        }

    }
}
