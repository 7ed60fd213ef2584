/*
 * Callbacks an activity implements for page-load, view-click and card-shown log events.
 */
package com.brarofen.logv3.toolkit;

import android.view.View;

public interface BaseLogActivityInterface {

    void onPageLoaded();

    void onLogClick(View view);

    void onLogCardShow(View view);
}
