package com.brarofen.entities.app;

/**
 * Extends TagInfo with one int iconRes, which is stored and returned as given and is 0 by default.
 */
public class RecommendAppCategoryInfo extends TagInfo {

    private int iconRes;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

}
