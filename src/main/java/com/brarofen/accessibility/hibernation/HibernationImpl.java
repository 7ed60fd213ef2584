/*
 * Presses buttons on the settings screen that HibernationManager opens for each app during a
 * hibernation run. Each accessibility event from that screen's package gets a hibernator for the
 * active window, which clicks its stop button or, failing that, its confirm button. Windows whose
 * stop button was clicked go into a shared set and are skipped afterwards. HibernationManager
 * empties that set when a run ends.
 */
package com.brarofen.accessibility.hibernation;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.accessibility.IAccessibilityImpl;

import java.util.HashSet;
import java.util.Set;

public class HibernationImpl implements IAccessibilityImpl {

	/**
	 * IDs of windows whose stop button was already clicked in the current run; static so
	 * HibernationManager can clear it through clearWindowId.
	 */
	private static Set<Integer> windowIds = new HashSet<Integer>();

	@TargetApi(16)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event,
			AccessibilityService service) {
		if (!HibernationManager.getInstance().isRunning()) {
			return;
		}
		if (!HibernationManager.getPackageName().equals(event.getPackageName())) {
			return;
		}
		if (windowIds.contains(event.getWindowId())) {
			return;
		}
		AccessibilityNodeInfo source = event.getSource();
		if ((source == null) || (source.getPackageName() == null)) {
			return;
		}
		AccessibilityNodeInfo topWindow = service.getRootInActiveWindow();
		if (topWindow == null) {
			return;
		}
		IHibernator hibernator;
		try {
			hibernator = HibernatorFactory.getHibernator(topWindow);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return;
		}
		// When no stop button is clicked, the confirm button is tried and the window stays
		// unrecorded, so later events on it are still handled.
		if (hibernator.clickStopButton(topWindow)) {
			windowIds.add(event.getWindowId());
		} else {
			hibernator.clickConfirmButton(topWindow);
		}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	public void onUnbind(Intent intent) {

	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public Set<String> getProgressList() {
		return null;
	}

	public static void clearWindowId() {
		windowIds.clear();
	}

}
