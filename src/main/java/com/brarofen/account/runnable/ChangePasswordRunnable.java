/*
 * Changes the password from oldPassword to newPassword through the manager on a worker thread; the
 * reply reaches the listener through onResponse, and a missing manager or network produces
 * onCancel instead.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ChangePasswordRunnable extends AccountOperation implements
		Runnable {

	private final String oldPassword;
	private final String newPassword;

	public ChangePasswordRunnable(String oldPassword, String newPassword,
			String tag, IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
		// The tag becomes the type passed back in onSuccess.
		super(tag, accountProcess,wdjAccountManager);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				onResponse(wdjAccountManager
						.changePassword(oldPassword, newPassword));
			}
		} else {
			postCancelOperation();
		}
	}

}
