/*
 * Sets the nickname through the manager's modifyNickName on a worker thread and reports through
 * onResponse, or posts onCancel when needRun fails.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class CompleteProfileRunnable extends AccountOperation implements Runnable {

    private final String nickname;


    public CompleteProfileRunnable(String nickname, String tag, IAccountProcessListener accountProcess,
                                   WDJAccountManager wdjAccountManager) {
        // needMember stays true, so a success that carries no member is reported to the listener
        // as onCancel.
        super(tag, accountProcess, wdjAccountManager);
        this.nickname = nickname;
    }


    @Override
    public void run() {
        if (needRun()) {
            if (wdjAccountManager == null) {
                postCancelOperation();
            } else {
                onResponse(wdjAccountManager.modifyNickName(nickname));
            }
        } else {
            postCancelOperation();
        }

    }
}
