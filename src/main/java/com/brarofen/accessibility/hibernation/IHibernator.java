package com.brarofen.accessibility.hibernation;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The interface for the hibernators.
 */
public interface IHibernator {

    /**
     * Click the stop button of the specified application. Return false if the action is not executable or not
     * applicable.
     */
    public boolean clickStopButton(AccessibilityNodeInfo eventSource);

    /**
     * Click the confirm button of the specified application. Return false if the action is not executable or not
     * applicable.
     */
    public boolean clickConfirmButton(AccessibilityNodeInfo eventSource);
}
