package com.brarofen.ripple.activity.swipe_back;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app-store screens (ripple/av/activity): a support FragmentActivity, so they host
 * support fragments. Nothing in the tree uses more of it.
 */
public class SwipeBackActivity extends FragmentActivity {
}
