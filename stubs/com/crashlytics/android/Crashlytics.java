package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (not served anywhere), a plain stand-in: the crash-report kit that the
 * app hands to Fabric; it sends no report.
 */
public class Crashlytics extends Kit {
}
