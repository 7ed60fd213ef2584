/*
 * Logs in with username, password, seccode and source through the manager, also passing the
 * seccode held by AccountConfig, and hands the AccountResponse to onResponse for delivery on the
 * main thread; offline or without a manager it posts onCancel.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class LoginRunnable extends AccountOperation implements Runnable {

	private final String username;
	private final String password;
	private final String seccode;
	private final String source;

	public LoginRunnable(String username, String password, String seccode,
			String source, String tag,
			IAccountProcessListener accountProcess, WDJAccountManager wdjAccountManager) {
		// needMember stays true, so a successful login without a member becomes onCancel.
		super(tag, accountProcess, wdjAccountManager);
		this.username = username;
		this.password = password;
		this.seccode = seccode;
		this.source = source;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				AccountResponse accountResult = wdjAccountManager.login(username,
						password, seccode, AccountConfig.getWDJSeccode(),
						source);
				onResponse(accountResult);
			}
		} else {
			postCancelOperation();
		}
	}
}
