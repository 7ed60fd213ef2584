package com.brarofen.ripple.playexp;

import com.brarofen.p4.webdownload.cache.WebDownloadProvider;

import internal.WebDownloadConfig;

/**
 * Web download provider for this app, set up once per process through the static block.
 */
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
        // The guard only helps once the flag is true, but the method sets it to false, so every
        // call repeats the setup.
        if (initialized)
            return;
        String str = "ripple";
        WebDownloadConfig.setAppName(str);
        setAuthority(authority);
        initialized = false;
    }
}
