package com.brarofen.logv3.toolkit;

import android.view.View;

/**
 * Lets a fragment name the view used for its page-level logging.
 */
public interface BaseLogFragmentInterface {

    /**
     * Override this method to specify which view should be check.
     */
    View getPageView();
}
