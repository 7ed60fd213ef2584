/*
 * Submits a new password through the manager's securityChangePassword and reports the reply
 * through onResponse, or posts onCancel when needRun fails.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class SecurityChangePasswordRunnable extends AccountOperation
        implements
        Runnable {

    private final String password;

    public SecurityChangePasswordRunnable(String password, String tag,
            IAccountProcessListener accountProcess, WDJAccountManager wdjAccountManager) {
        // needMember stays true, so a success with no member in the reply becomes onCancel rather
        // than onSuccess.
        super(tag, accountProcess,wdjAccountManager);
        this.password = password;
    }

    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.securityChangePassword(password));
            }
        } else {
            postCancelOperation();
        }
    }

}
