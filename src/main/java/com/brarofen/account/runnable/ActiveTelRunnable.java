/*
 * Activates a telephone number with a passcode on a worker thread and reports the result through
 * onResponse, or posts onCancel when there is no manager or no network.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ActiveTelRunnable extends AccountOperation implements Runnable {

	private final String passcode;

	public ActiveTelRunnable(String passcode, String tag,
			IAccountProcessListener accountProcessListener,WDJAccountManager wdjAccountManager) {
		super(tag, accountProcessListener,wdjAccountManager);
		this.passcode = passcode;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				onResponse(wdjAccountManager.activeTelephone(passcode));
			}
		} else {
			postCancelOperation();
		}
	}
}
