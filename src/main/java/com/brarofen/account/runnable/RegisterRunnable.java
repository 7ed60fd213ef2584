/*
 * Registers a username with password, captcha and source through the manager and passes the
 * AccountResponse to onResponse, which reports success, cancellation or failure on the main
 * thread; offline or without a manager it posts onCancel.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

/**
 * <pre>
 * 注册流程
 *  1.调用注册接口
 *  2.根据接口返回判断是否成功
 * </pre>
 * 
 */
public class RegisterRunnable extends AccountOperation implements Runnable {

	private final String username;
	private final String password;
	private final String captcha;
	private final String source;

	public RegisterRunnable(String username, String password, String captcha,
			String source, String type,
			IAccountProcessListener accountProcess, WDJAccountManager wdjAccountManager) {
		// needMember stays true, so a successful registration whose reply lacks a member is
		// reported as onCancel.
		super(type, accountProcess, wdjAccountManager);
		this.username = username;
		this.password = password;
		this.captcha = captcha;
		this.source = source;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				AccountResponse accountResult = wdjAccountManager.register(username,
						password, captcha, source
                );
				onResponse(accountResult);
			}
		} else {
			postCancelOperation();
		}
	}
}
