/*
 * Updates one profile field to a new value through the manager and forwards the reply through
 * onResponse, or posts onCancel when needRun fails.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ChangeProfileRunnable extends AccountOperation implements
        Runnable {

    private String field;
    private String value;

    public ChangeProfileRunnable(String field, String value, IAccountProcessListener accountProcess,
                                 WDJAccountManager wdjAccountManager) {
        // Passes an empty type, so any onSuccess call for this operation receives an empty string
        // as its type.
        super("", accountProcess, wdjAccountManager);
        this.field = field;
        this.value = value;
    }

    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.changeProfile(field, value));
            }
        } else {
            postCancelOperation();
        }

    }

}
