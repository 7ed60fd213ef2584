/*
 * Fetches profile fields through getProfileSync for a source and forwards the reply to onResponse,
 * but only with network, a manager and a non-empty auth value from AccountConfig; otherwise it
 * posts onCancel.
 */
package com.brarofen.account.runnable;

import android.text.TextUtils;

import com.brarofen.account.AccountConfig;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.dto.FIELDS;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

public class ProfileRunnable extends AccountOperation implements Runnable {

	private final FIELDS[] fileds;
	private String source;

	public ProfileRunnable(String type, IAccountProcessListener accountProcess, String source,
			WDJAccountManager wdjAccountManager, FIELDS... fields) {
		super(type, accountProcess, wdjAccountManager);
		this.fileds = fields;
		this.source = source;
	}

	/**
	 * With a null listener, onResponse and postCancelOperation post nothing; the fetch is still
	 * made and requests only BASIC_SOCIAL.
	 */
	public ProfileRunnable(String type, String source, WDJAccountManager wdjAccountManager) {
		super(type, null, wdjAccountManager);
		this.fileds = new FIELDS[] { FIELDS.BASIC_SOCIAL };
		this.source = source;
	}

	public FIELDS[] getFileds() {
		return fileds;
	}

	@Override
	public void run() {
		if (needRun() && !TextUtils.isEmpty(AccountConfig.getWDJAuth())) {
			if (wdjAccountManager != null) {
				AccountResponse accountResult = wdjAccountManager
						.getProfileSync(source, getFileds());
				onResponse(accountResult);
			} else {
				postCancelOperation();
			}
		} else {
			postCancelOperation();
		}

	}
}
