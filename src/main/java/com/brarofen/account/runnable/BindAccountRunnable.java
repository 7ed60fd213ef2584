/*
 * Binds an account through tryBindAccount with a password and the original password, reporting
 * through onResponse or cancelling when offline or without a manager.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class BindAccountRunnable extends AccountOperation implements Runnable {

	/**
	 * Hides the inherited type: the inherited one, set from tag, is what listener callbacks
	 * receive, while this one is passed to tryBindAccount.
	 */
	private final String type;
	private final String account;
	private final String originPassword;
	private final String password;

	public BindAccountRunnable(String account, String password,
			String originPassword, String type, String tag,
			IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
		super(tag, accountProcess,wdjAccountManager);
		this.account = account;
		this.password = password;
		this.type = type;
		// A successful bind without member data reaches onSuccess(null, type).
		this.needMember = false;
		this.originPassword = originPassword;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				onResponse(wdjAccountManager.tryBindAccount(account,
						password, originPassword, type));
			}
		} else {
			postCancelOperation();
		}

	}

}
