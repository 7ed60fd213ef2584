/*
 * Runs one hibernation pass over a set of apps and keeps the lists that decide which apps it may
 * stop. startHibernation shows a progress view and then, one package at a time, opens the system
 * app-details screen. It waits either for a package-restarted broadcast, which this receiver
 * counts as success, or for a three-second timeout, which counts as failure. Each outcome advances
 * currentIndex until the list is exhausted, and then finish() releases the listeners, resets all
 * run state and returns to the starting activity. getKillableList splits running apps into a kill
 * list and a white list, and startHibernation uses both to update the persisted user lists.
 */
package com.brarofen.accessibility.hibernation;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brarofen.accessibility.hibernation.view.AppHibernatingView;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.MemoryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HibernationManager extends BroadcastReceiver {
	/**
	 * Created lazily by getInstance without any locking; every caller shares this one object.
	 */
	private static HibernationManager instance = null;

	/**
	 * Milliseconds to wait for a package-restarted broadcast before stopFailTask marks the package
	 * as failed.
	 */
	private static final Long DELAY = 3000l;

	/**
	 * Milliseconds before the progress view is dismissed on a normal hide.
	 */
	private static final Long HIDE_DELAY = 250l;

	private Context context;

	private static final String APP_DETAIL_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
	private static final String APP_RESTART_ACTION = Intent.ACTION_PACKAGE_RESTARTED;
	private static final String APP_DETAIL_PARTS = "package";
	private static final String DATA_STRING_PREFIX = "package:";

	/**
	 * Activity that shows app details, resolved by queryAppDetail; HibernationImpl ignores events
	 * from any other package.
	 */
	private static ComponentName handelComponentName;
	private boolean registered;
	private boolean keyGuardRegistered;

	/**
	 * Index of the next package to stop; the one in progress is at currentIndex - 1. With three
	 * packages, after startHibernation currentIndex is 1 and package 0 is being stopped.
	 */
	private int currentIndex = 0;
	private AppHibernatingView appHibernatingView;

	private PhoneStateListener phoneStateListener;
	/**
	 * Hides the progress view while the screen is off and shows it again once the user unlocks.
	 */
	private BroadcastReceiver keyGuardListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && appHibernatingView != null) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
					appHibernatingView.setVisibility(View.GONE);
				} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
					appHibernatingView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private final List<String> packageNames = new ArrayList<String>();

	private boolean isRunning = false;

	private final List<String> successList = new ArrayList<String>();
	private final List<String> failList = new ArrayList<String>();

	/**
	 * Filled by getKillableList: whitList holds protected running apps and blackList the apps
	 * offered for stopping. startHibernation compares both with the chosen packages.
	 */
	private final List<String> whitList = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();

	private final Set<String> userWhiteList = AccessibilityConfig.getUserWhiteList();
	private final Set<String> userBlackList = AccessibilityConfig.getUserBlackList();

	/**
	 * Timeout path, run DELAY after stopApp unless onReceive cancels it. It records the current
	 * package as failed, then stops the next one or finishes, but only while the progress view
	 * exists.
	 */
	private Runnable stopFailTask = new Runnable() {
		@Override
		public void run() {
			String packageName = packageNames.get(currentIndex - 1);
			failList.add(packageName);
			if (appHibernatingView != null) {
				appHibernatingView.finishHibernateApp(packageName, false);
				if (currentIndex < packageNames.size()) {
					stopApp(packageNames.get(currentIndex++));
				} else {
					finish();
				}
			}
		}
	};

	private HibernationManager() {
		userWhiteList.addAll(AccessibilityConfig.getUserWhiteList());
		userBlackList.addAll(AccessibilityConfig.getUserBlackList());
	}

	public static HibernationManager getInstance() {
		if (instance == null) {
			instance = new HibernationManager();
		}
		return instance;
	}

	/**
	 * Relaunches the class of the context passed to startHibernation with CLEAR_TOP, which clears
	 * the settings screens opened above it, and passes an extra asking it to finish itself.
	 */
	private void callBoosterHome() {
		Intent intent = new Intent(context, context.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_FINISH_SELF", true);
		context.startActivity(intent);
	}

	/**
	 * Main-looper handler, so timeouts, hides and list updates all run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Dismisses the view after HIDE_DELAY, or at the next turn of the main loop when immediately
	 * is true, and drops the reference so the next run creates a new view.
	 */
	private void hideFlowView(boolean immediately) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (appHibernatingView != null) {
					appHibernatingView.dismiss(context);
				}
				appHibernatingView = null;
			}
		}, immediately ? 0 : HIDE_DELAY);
	}

	/**
	 * Each button disables itself so repeated taps have no effect. Finish only hides the view,
	 * while cancel ends the run.
	 */
	private AppHibernatingView.HibernateListener listener = new AppHibernatingView.HibernateListener() {

		@Override
		public void onFinishClicked(View view) {
			view.setEnabled(false);
			hideFlowView(false);
		}

		@Override
		public void onCancelClicked(View view) {
			view.setEnabled(false);
			stopHibernation();
		}
	};

	/**
	 * Resolves the app-details activity by asking about this app's own package, then caches the
	 * result for getPackageName.
	 */
	public static ComponentName queryAppDetail(Context context) {
		Intent intent = new Intent(APP_DETAIL_ACTION);
		intent.setData(Uri.fromParts(APP_DETAIL_PARTS, context.getPackageName(), null));
		handelComponentName = query(context, intent);
		return handelComponentName;
	}

	/**
	 * Returns the component of the first activity that resolves, or null when none does.
	 */
	public static ComponentName query(Context context, Intent intent) {
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		ComponentName componentName = null;
		if (infos != null && infos.size() != 0) {
			if (infos.size() > 1) {
			}
			ResolveInfo resolveInfo = infos.get(0);
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			String packageName = activityInfo.packageName;
			componentName = null;
			// The first match's component is returned, whether or not it is an activity alias.
			componentName = new ComponentName(packageName, activityInfo.name);
		}

		return componentName;
	}

	public static String getPackageName() {
		return handelComponentName == null ? "" : handelComponentName.getPackageName();
	}

	/**
	 * Ignored for a null or empty map, or while a run is active. context, the view and the restart
	 * receiver are all set up before the first stopApp, because stopApp uses the first two and the
	 * broadcast for the first package must not be missed.
	 */
	public void startHibernation(final Map<String, Long> dataMap, final Context context) {
		if (dataMap == null || dataMap.size() == 0 || isRunning()) {
			return;
		}

		this.context = context;
		// HibernationImpl acts only on the events of the package that shows the app details.
		queryAppDetail(context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on the application context and released in finish().
		if (!keyGuardRegistered) {
			GlobalConfig.getAppContext().registerReceiver(keyGuardListener, filter);
			keyGuardRegistered = true;
		}

		// Created once and reused across runs; it hides the view while the phone rings and shows
		// it again when the call state returns to idle.
		if (phoneStateListener == null) {
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					switch (state) {
						case TelephonyManager.CALL_STATE_IDLE:
							if (appHibernatingView != null) {
								appHibernatingView.setVisibility(View.VISIBLE);
							}
							break;
						case TelephonyManager.CALL_STATE_RINGING:
							if (appHibernatingView != null) {
								appHibernatingView.setVisibility(View.GONE);
							}
							break;
					}
				}
			};
		}

		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (appHibernatingView == null) {
			appHibernatingView = AppHibernatingView.newInstance(GlobalConfig.getAppContext());
		}
		appHibernatingView.show(GlobalConfig.getAppContext(), dataMap, listener);
		// Package order follows the map's key iteration order; packageNames is empty here because
		// finish cleared it after the last run.
		packageNames.addAll(dataMap.keySet());
		isRunning = true;
		registerReceiver();
		// Starts the first package, leaving currentIndex at 1.
		stopApp(packageNames.get(currentIndex++));

		// Runs after the first stop has begun and updates the persisted user lists. Example: A in
		// whitList but selected moves to the user black list, and B in blackList but not selected
		// moves to the user white list.
		handler.post(new Runnable() {
			@Override
			public void run() {

				for (String packageName : packageNames) {
					if (whitList.contains(packageName)) {
						userWhiteList.remove(packageName);
						userBlackList.add(packageName);
					}
				}

				for (String packageName : blackList) {
					if (!packageNames.contains(packageName)) {
						userWhiteList.add(packageName);
						userBlackList.remove(packageName);
					}
				}
				AccessibilityConfig.setUserWhiteList(userWhiteList);
				AccessibilityConfig.setUserBlackList(userBlackList);
			}
		});

	}

	/**
	 * Marks the package as in progress, opens its app-details screen for HibernationImpl to act
	 * on, and arms the failure timeout.
	 */
	private void stopApp(String packageName) {
		appHibernatingView.startHibernateApp(packageName);
		Intent intent = createIntent(packageName);
		context.startActivity(intent);
		handler.postDelayed(stopFailTask, DELAY);
	}

	private Intent createIntent(String packageName) {
		Intent intent = new Intent(APP_DETAIL_ACTION);
		Uri uri = Uri.fromParts(APP_DETAIL_PARTS, packageName, null);
		intent.setData(uri);
		return intent;
	}

	/**
	 * A package-restarted broadcast carries a package: URI, so the filter needs this scheme for
	 * onReceive to be called.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(APP_RESTART_ACTION);
		intentFilter.addDataScheme(APP_DETAIL_PARTS);
		GlobalConfig.getAppContext().registerReceiver(this, intentFilter);
		registered = true;
	}

	private void unRegisterReceiver() {
		if (registered) {
			GlobalConfig.getAppContext().unregisterReceiver(this);
			registered = false;
		}
	}

	/**
	 * Resets state at once and dismisses the view after HIDE_DELAY.
	 */
	public void stopHibernation() {
		finish();
		hideFlowView(false);
	}

	@TargetApi(16)
	@Override
	public void onReceive(Context context, Intent intent) {
		// The data string has the form "package:<name>", so stripping the prefix turns
		// "package:com.example.app" into "com.example.app".
		String packageName = intent.getDataString().substring(DATA_STRING_PREFIX.length());
		successList.add(packageName);
		// Cancels the pending timeout so the same package is not also counted as failed.
		handler.removeCallbacks(stopFailTask);
		appHibernatingView.finishHibernateApp(packageName, true);
		if (currentIndex < packageNames.size()) {
			stopApp(packageNames.get(currentIndex++));
		} else {
			finish();
		}
	}

	public List<String> getWhiteList() {
		return CollectionUtils.copyFrom(whitList);
	}

	/**
	 * Builds the kill list from the running packages. Packages that are unkillable or flagged as
	 * system apps are dropped, while packages whose info lookup fails are kept. Built-in
	 * white-list entries move to whitList, and the user lists then override that in both
	 * directions.
	 */
	public List<String> getKillableList() {
		List<String> packageNames = new ArrayList<String>(MemoryUtil.findAllRunningPackage(GlobalConfig.getAppContext()));
		whitList.clear();
		blackList.clear();
		for (Iterator<String> itr = packageNames.iterator(); itr.hasNext(); ) {
			String packageName = itr.next();
			if (!MemoryUtil.isAppKillable(GlobalConfig.getAppContext(), packageName)) {
				itr.remove();
				continue;
			}

			try {
				PackageInfo packageInfo = GlobalConfig.getAppContext().getPackageManager()
						.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					itr.remove();
					continue;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (HibernationWhiteList.isInWhiteList(packageName)) {
				whitList.add(packageName);
				itr.remove();
			}
		}

		// An app the user blacklisted returns to the kill list even when it is on the built-in
		// white list.
		for (Iterator<String> itr = whitList.iterator(); itr.hasNext(); ) {
			String packageName = itr.next();
			if (userBlackList.contains(packageName)) {
				packageNames.add(packageName);
				itr.remove();
			}
		}

		// An app the user whitelisted is taken out of the kill list and protected.
		for (Iterator<String> itr = packageNames.iterator(); itr.hasNext(); ) {
			String packageName = itr.next();
			if (userWhiteList.contains(packageName)) {
				whitList.add(packageName);
				itr.remove();
			}
		}

		// Saved so startHibernation can tell which offered apps the user left unselected.
		blackList.addAll(packageNames);
		return packageNames;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Resets all run state so startHibernation can start again. keyGuardListener and the phone
	 * listener are released.
	 */
	private void finish() {
		unRegisterReceiver();
		if (keyGuardRegistered) {
			GlobalConfig.getAppContext().unregisterReceiver(keyGuardListener);
			keyGuardRegistered = false;
		}
		// LISTEN_NONE detaches the phone listener, which is kept for the next run.
		if (phoneStateListener != null && context != null) {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		isRunning = false;
		successList.clear();
		failList.clear();
		packageNames.clear();
		currentIndex = 0;
		whitList.clear();
		blackList.clear();

		// Removes any pending timeout so it cannot fire against the cleared package list.
		handler.removeCallbacks(stopFailTask);
		// Lets windows from the next run be handled again.
		HibernationImpl.clearWindowId();

		callBoosterHome();
	}


}
