/*
 * Describes one banner through read-only getters: its type, target URL, title, alias, image and an
 * optional linked app. The banner field backs both getBanner and getBannerImageUrl, so the two
 * always return the same value.
 */
package com.brarofen.entities.app;

import java.io.Serializable;

public class BannerInfo implements Serializable, IBannerInfo {

    private String url;
    private int type;
    private AppLiteInfo app;
    private String banner;
    private String title;
    private String alias;

    @Override
    public int getType() {
        return type;
    }

    /**
     * Backed by the alias field, despite the different name.
     */
    @Override
    public String getAppSpecialAlias() {
        return alias;
    }

    @Override
    public AppLiteInfo getApp() {
        return app;
    }

    public String getBanner() {
        return banner;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getBannerImageUrl() {
        return banner;
    }
}
