/*
 * Asks the manager whether a password reset is needed for the given token, delivering the reply
 * through onResponse or posting onCancel when offline or without a manager.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class CheckNeedResetPassword extends AccountOperation implements Runnable{


    private final String token;

    public CheckNeedResetPassword(String token, String tag, IAccountProcessListener accountProcess,
                                  WDJAccountManager wdjAccountManager) {
        super(tag, accountProcess, wdjAccountManager);
        this.token = token;
        // A successful reply without a member still reaches onSuccess with null instead of
        // onCancel.
        this.needMember = false;
    }

    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.checkNeedResetPassword(token));
            }
        } else {
            postCancelOperation();
        }
    }
}
