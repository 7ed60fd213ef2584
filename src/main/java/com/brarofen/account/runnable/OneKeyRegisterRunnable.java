package com.brarofen.account.runnable;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarofen.account.dto.AccountError;
import com.brarofen.account.dto.AccountResponse;
import com.brarofen.account.helper.AccountHelper;
import com.brarofen.account.listener.IAccountProcessListener;
import com.brarofen.account.manage.WDJAccountManager;

/**
 * <pre>
 * 注册以及激活流程
 *  1.调用oneKeyRegister(username,captcha,source)注册该账号
 *  2.根据接口返回判断是否成功
 *  3.注册成功则监听短信，短信中有激活链接的话读取并激活账号
 * </pre>
 * 
 */
public class OneKeyRegisterRunnable extends AccountOperation implements
		Runnable {

	private CountDownTimer countDownTimer;
	/**
	 * 600 * 1000 ms is ten minutes of listening; the one-second interval drives onTick, which does
	 * nothing.
	 */
	private static final int DEFAULT_TIMER = 600 * 1000;
	private static final int DEFAULT_INTERVAL = 1000;
	private final String username;
	private final String captcha;
	private final String source;
	private SMSContentObserver smsContentObserver;

	public OneKeyRegisterRunnable(String username, String source,
			String captcha, String type,
			IAccountProcessListener accountProcess, WDJAccountManager wdjAccountManager) {
		super(type, accountProcess, wdjAccountManager);
		this.username = username;
		this.captcha = captcha;
		this.source = source;
	}

	@Override
	public void run() {
		if (needRun()) {
			if (wdjAccountManager == null) {
				postCancelOperation();
			} else {
				AccountResponse accountResult = wdjAccountManager.oneKeyRegister(
						username, captcha, source);
				onResponse(accountResult);
				// The observer and timer are set up only after a successful registration, after
				// onResponse has already been posted.
				if (accountResult != null
						&& accountResult.getError() == AccountError.SUCCESS
								.getError()) {
					if(smsContentObserver == null){
					    smsContentObserver = new SMSContentObserver(
		                        new Handler(Looper.getMainLooper()));
					}
					// An existing timer is cancelled and started again, restarting the full ten
					// minutes.
					CountDownTimer timer = countDownTimer;
					if (timer != null) {
						timer.cancel();
						timer.start();
					} else {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										// CountDownTimer 需要在主线程创建
										countDownTimer = new CountDownTimer(
												DEFAULT_TIMER, DEFAULT_INTERVAL) {
											@Override
											public void onTick(
													long millisUntilFinished) {
											}

											@Override
											public void onFinish() {
												// When time runs out the observer is removed and the
												// field cleared, so a later run builds a fresh
												// timer.
												AccountHelper
														.getAppContext()
														.getContentResolver()
														.unregisterContentObserver(
																smsContentObserver);
												countDownTimer = null;
											}
										};
										countDownTimer.start();
									}
								});
					}
					// Registration happens immediately on the worker thread with descendants
					// included, while the timer's creation is posted and may follow slightly
					// later.
					Uri SMSuri = Uri.parse("content://sms");
					AccountHelper
							.getAppContext()
							.getContentResolver()
							.registerContentObserver(SMSuri, true,
									smsContentObserver);
				}
			}
		} else {
			postCancelOperation();
		}
	}

	class SMSContentObserver extends ContentObserver {
		public static final String SMS_URI_INBOX = "content://sms/inbox";
		static final String MSG_SPECIAL_TAG = "\u3010\u8c4c\u8c46\u835a\u3011";
		static final String MSG_SPECIAL_START_TAG = "http://";

		public SMSContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Uri inboxUri = Uri.parse(SMS_URI_INBOX);
			// Any exception from reading the inbox, including SecurityException, is swallowed and
			// the observer stays registered.
			try {
				getSmsInfo(inboxUri);
			} catch (SecurityException ex) {
			} catch (Exception ex) {
			}
		}

		private void getSmsInfo(Uri inboxUri) {
			String[] strings = new String[] { "_id", "address", "person",
					"body", "date", "type", };

			// Newest message first with a limit of one, so only the latest inbox message is read.
			String sortOrder = "date desc limit 1";
			Cursor cur = AccountHelper
					.getAppContext()
					.getContentResolver()
					.query(inboxUri, strings, null, null,
							sortOrder);
			if (cur != null) {
				int numberIdx = cur.getColumnIndex("address");
				int smsIdx = cur.getColumnIndex("body");
				try {
					while (cur.moveToNext()) {
						String phoneNum = cur.getString(numberIdx);
						// Rows whose sender is empty or does not start with 106 are skipped; the
						// first row from such a sender ends the scan whatever its content.
						if (TextUtils.isEmpty(phoneNum)
								|| !phoneNum.startsWith("106")) {
							continue;
						}
						String smscontent = cur.getString(smsIdx);
						if (TextUtils.isEmpty(smscontent)
								|| !smscontent.contains(MSG_SPECIAL_TAG)) {
							return;
						}
						int index = smscontent.indexOf(MSG_SPECIAL_TAG);
						int start = smscontent.lastIndexOf(MSG_SPECIAL_START_TAG);
						if (index != -1 && start != -1) {
							if (index < start) {
								index = smscontent.length();
							}
							if (index >= start) {
								String code = smscontent.substring(start, index);
								if (!TextUtils.isEmpty(code)) {
									// The trimmed link is sent for activation and the observer
									// unregistered, while the timer keeps running.
									wdjAccountManager
											.activeTelephoneAsync(code.trim());
									AccountHelper
											.getAppContext()
											.getContentResolver()
											.unregisterContentObserver(
													smsContentObserver);
								}
							}
						}
						return;
					}
				} finally {
					try {
						cur.close();
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	};

}
