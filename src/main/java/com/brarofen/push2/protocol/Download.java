package com.brarofen.push2.protocol;

/**
 * A download a push message asks for (the "download" of a {@link NormalBody}); type "app" names
 * the app by its package.
 */
public class Download {

    private String type;
    private String url;
    private String title;
    private String icon;
    private String packageName;
    private boolean preDownload;
    private boolean allowInMobile;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isPreDownload() {
        return preDownload;
    }

    public boolean allowInMobile() {
        return allowInMobile;
    }
}
