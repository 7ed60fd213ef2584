/*
 * Groups a list of apps with the BelongInfo category they belong to and a flag saying whether that
 * category is real.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

public class CategoryAppsInfo implements Serializable, Cloneable {

    private List<AppLiteInfo> apps = null;

    /**
     * Starts as an empty BelongInfo rather than null, so getCategory never returns null unless the
     * field is reassigned.
     */
    private BelongInfo category = new BelongInfo();
    
    private boolean isRealCategory = true;

    public BelongInfo getCategory() {
        return category;
    }

    public List<AppLiteInfo> getApps() {
        return apps;
    }
    
    public boolean isRealCategory() {
        return isRealCategory;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares this object's apps list and category
     * instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
