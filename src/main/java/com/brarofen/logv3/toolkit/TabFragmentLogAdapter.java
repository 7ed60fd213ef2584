/*
 * Lets pager code look up the Fragment shown at a page index.
 */
package com.brarofen.logv3.toolkit;

import android.support.v4.app.Fragment;

public interface TabFragmentLogAdapter {
    
    Fragment getFragment(int index);
}
