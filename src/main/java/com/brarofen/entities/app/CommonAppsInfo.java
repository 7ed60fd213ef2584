/*
 * Wraps a list of AppLiteInfo entries; getApps returns null until the field is assigned.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

public class CommonAppsInfo implements Serializable {

    private List<AppLiteInfo> apps;

    public List<AppLiteInfo> getApps() {
        return apps;
    }

}
