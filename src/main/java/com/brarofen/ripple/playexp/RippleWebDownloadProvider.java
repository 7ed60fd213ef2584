/*
 * Configures the web download provider for this app: the download root directory is "ripple" and
 * the provider authority is the string below. A static initializer runs init when the class loads,
 * and the flag makes any later init call do nothing.
 */
package com.brarofen.ripple.playexp;

import com.brarofen.p4.webdownload.cache.WebDownloadProvider;

import com.brarofen.p4.webdownload.util.WebDownloadConfig;

public class RippleWebDownloadProvider extends WebDownloadProvider
{
    public static String authority = "com.brarofen.ripple.webdownload";
    private static boolean initialized = false;

    static
    {
        init();
    }

    public static void init()
    {
        if (initialized)
            return;
        WebDownloadConfig.setWebDownloadRootDir("ripple");
        initProviderAuthority(authority);
        initialized = true;
    }
}
