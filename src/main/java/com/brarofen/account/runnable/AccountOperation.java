/*
 * Base for account operations run on a worker thread: a subclass checks needRun(), asks the
 * WDJAccountManager for an AccountResponse and hands it to onResponse. onResponse posts the
 * matching IAccountProcessListener callback to the main looper, and postCancelOperation posts
 * onCancel the same way when the work is skipped. Subclasses clear needMember when a successful
 * reply need not carry a member.
 */
package com.brarofen.account.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.account.R;
import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;
import com.brarofen.account.resources.AccountResourcesHelper;
import com.brarofen.base.utils.NetworkUtil;

public class AccountOperation {

	protected boolean needMember = true;
	/**
	 * Bound to the main looper so listener callbacks posted here run on the UI thread.
	 */
	protected Handler uiHandler = new Handler(Looper.getMainLooper());
	protected final IAccountProcessListener mAccountProcess;
	protected String type;
	protected WDJAccountManager wdjAccountManager;

	public AccountOperation(String type,
			IAccountProcessListener accountProcess,WDJAccountManager wdjAccountManager) {
		this.mAccountProcess = accountProcess;
		this.type = type;
		this.wdjAccountManager = wdjAccountManager;
	}

	/**
	 * Requires both a manager and a network connection, checked against the application context
	 * from AccountHelper.
	 */
	public boolean needRun() {
		return wdjAccountManager != null
				&& NetworkUtil.isNetworkConnected(AccountHelper.getAppContext());
	}

	protected void onResponse(final AccountResponse accountResult) {
		if (mAccountProcess != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (accountResult != null) {
						// Success with a member reports it; success without one becomes onCancel
						// when needMember is true, or onSuccess(null, type) otherwise.
						if (accountResult.getError() == AccountError.SUCCESS
								.getError()) {
							if (accountResult.getMember() != null) {
								mAccountProcess.onSuccess(
										accountResult.getMember(), type);
							} else if (needMember) {
								mAccountProcess.onCancel();
							} else {
								mAccountProcess.onSuccess(null, type);
							}
						} else {
							mAccountProcess
									.onFailure(new WandouResponse(
											accountResult.getError(),
											accountResult.getMsg(),accountResult.getVerificationGroups(),accountResult.getArgs()));
						}
					} else {
						// A null response is reported as error 1000003 with the server-error
						// string, which is itself null when no resources or context are available.
						mAccountProcess
								.onFailure(new WandouResponse(
										1000003,
										AccountResourcesHelper.getString(
												R.string.account_sdk_netop_server_error)));
					}
				}
			});
		}
	}

	protected Context getContext() {
		return AccountHelper.getAppContext();
	}

	protected void postCancelOperation() {
		if (mAccountProcess != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					mAccountProcess.onCancel();
				}
			});
		}
	}
}
