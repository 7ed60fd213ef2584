/*
 * Contract for logic that an accessibility service delegates to, covering connection, events with
 * the service passed in, interrupt, unbind, and a progress string set.
 */
package com.brarofen.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.Set;

public interface IAccessibilityImpl {
    public void onServiceConnected();

    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityService service);

    public void onInterrupt();

    public Set<String> getProgressList();

    public void onUnbind(Intent intent);

}
