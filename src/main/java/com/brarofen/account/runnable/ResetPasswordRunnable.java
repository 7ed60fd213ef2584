/*
 * Resets a username's password with a code and new password through the manager, reporting through
 * onResponse; missing network or manager leads to onCancel.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ResetPasswordRunnable extends AccountOperation implements Runnable {

    private String code;
	private String username;
	private String newPassword;

	public ResetPasswordRunnable(String username, String code,
			String newPassword, String type,
			IAccountProcessListener accountProcess , WDJAccountManager wdjAccountManager) {
		super(type, accountProcess,wdjAccountManager);
		this.username = username;
        this.code = code;
		this.newPassword = newPassword;
		// needMember is false, so a success without a member reaches onSuccess(null, type).
		this.needMember = false;
	}

	@Override
	public void run() {
		if (needRun() && wdjAccountManager!=null) {
			onResponse(wdjAccountManager.resetPassword(username, code,
					newPassword));
		} else {
			postCancelOperation();
		}
		
	}
}
