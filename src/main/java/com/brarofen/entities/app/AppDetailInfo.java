package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

/**
 * An app's detail as the server sends it: its list entry plus description, screenshots,
 * permissions, market, update date and the operator's remark (in extra).
 */
public class AppDetailInfo extends AppLiteInfo implements IAppDetailInfo, Serializable {

    private String market;
    private List<String> normalScreenshots;
    private List<String> smallScreenshots;
    private List<String> permissions;
    private long bytes;
    private long updatedDate;
    private Extra extra;

    public String getTitle() {
        return getAppLiteTitle();
    }

    public String getEditorComment() {
        return getAppLiteEditorComment();
    }

    /** When the app was last updated, in milliseconds; 0 when unknown. */
    public long getUpdatedDate() {
        return updatedDate;
    }

    public Extra getExtra() {
        return extra;
    }

    @Override
    public String getAppDetailDescription() {
        return getAppLiteDescription();
    }

    @Override
    public String getAppDetailMarket() {
        return market;
    }

    @Override
    public List<String> getAppDetailNormalScreenshots() {
        return normalScreenshots;
    }

    @Override
    public List<String> getAppDetailSmallScreenshots() {
        return smallScreenshots;
    }

    @Override
    public List<String> getAppDetailPermissions() {
        return permissions;
    }

    /** The apk's size in bytes. */
    @Override
    public long getAppDetailSize() {
        return bytes;
    }

    @Override
    public String getAppDetailVersionName() {
        return getAppLiteVersionName();
    }
}
