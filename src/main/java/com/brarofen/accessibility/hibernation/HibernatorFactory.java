/*
 * Returns the hibernator to use: the instance from MIUIHibernator.getInstance() when
 * SystemUtil.isMIUI() is true, otherwise the one from DefaultHibernator.getInstance(). The node
 * only has to pass a null check.
 */
package com.brarofen.accessibility.hibernation;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.accessibility.hibernation.hibernator.DefaultHibernator;
import com.brarofen.accessibility.hibernation.hibernator.MIUIHibernator;
import com.brarofen.base.utils.SystemUtil;

public class HibernatorFactory {

    private HibernatorFactory() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public static IHibernator getHibernator(
            AccessibilityNodeInfo nodeInfo) {
        // A node with no package name fails here with a NullPointerException, and so does a null
        // node, from the getPackageName call.
        if (nodeInfo.getPackageName() == null) {
            throw new NullPointerException();
        }

        if (SystemUtil.isMIUI()) {
            return MIUIHibernator.getInstance();
        } else {
            return DefaultHibernator.getInstance();
        }
    }
}
