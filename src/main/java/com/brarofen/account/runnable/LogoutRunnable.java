/*
 * Runs the manager's logout when a manager was given; it has no listener and reports nothing back.
 */
package com.brarofen.account.runnable;

import com.brarofen.account.manage.WDJAccountManager;

public class LogoutRunnable implements Runnable {

	private WDJAccountManager WDJAccountManager;
	
	public LogoutRunnable(WDJAccountManager wdjAccountManager){
		this.WDJAccountManager = wdjAccountManager;
	}
	
	@Override
	public void run() {
		if(WDJAccountManager!=null){
			WDJAccountManager.logout();
		}
	}
}
