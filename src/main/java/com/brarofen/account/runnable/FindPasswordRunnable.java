/*
 * Starts password recovery for a username through the manager and reports the reply through
 * onResponse; a failed needRun check posts onCancel.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class FindPasswordRunnable extends AccountOperation implements Runnable {

    private String username;


    public FindPasswordRunnable(String username, String tag, IAccountProcessListener accountProcess,
                                WDJAccountManager wdjAccountManager) {
        super(tag, accountProcess,wdjAccountManager);
        this.username = username;
        // A memberless success is delivered as onSuccess(null, type).
        this.needMember = false;
    }

    @Override
    public void run() {
        if (needRun() && wdjAccountManager != null) {
            onResponse(wdjAccountManager.findPassword(username));
        } else {
            postCancelOperation();
        }

    }
}
