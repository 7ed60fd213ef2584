package com.brarofen.entities.app;

import java.util.List;

/**
 * What an app's detail page shows beyond its list entry.
 */
public interface IAppDetailInfo extends IAppLiteInfo {

    String getAppDetailDescription();

    String getAppDetailMarket();

    List<String> getAppDetailNormalScreenshots();

    List<String> getAppDetailSmallScreenshots();

    List<String> getAppDetailPermissions();

    long getAppDetailSize();

    String getAppDetailVersionName();
}
