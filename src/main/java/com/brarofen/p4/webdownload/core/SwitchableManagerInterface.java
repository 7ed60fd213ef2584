package com.brarofen.p4.webdownload.core;

/**
 * Two callbacks, one for being switched on and one for being switched off.
 */
public interface SwitchableManagerInterface {
    public void onSwitchOn();
    public void onSwitchOff();
}
