/*
 * Callback pair that is notified on bind and on unbind.
 */
package com.brarofen.accessibility;

public interface IAccessibilityListener {
    public void onBind();

    public void onUnBind();
}
