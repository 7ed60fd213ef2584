/*
 * Sets a new password for a username using a passcode through the manager, delivering the reply
 * through onResponse or posting onCancel when needRun fails.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ModifyPasswordRunnable extends AccountOperation implements Runnable {

	private final String username;
	private final String passcode;
	private final String password;

	public ModifyPasswordRunnable(String username, String passcode,
			String password, String tag,
			IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
		super(tag, accountProcess,wdjAccountManager);
		this.username = username;
		this.passcode = passcode;
		this.password = password;
		// needMember is false, so a success without member data arrives as onSuccess(null, type).
		this.needMember = false;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				onResponse(wdjAccountManager.modifyPassword(username, passcode,
						password));
			}
		} else {
			postCancelOperation();
		}

	}
}
