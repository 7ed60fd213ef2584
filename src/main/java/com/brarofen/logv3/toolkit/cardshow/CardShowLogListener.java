/*
 * Callbacks an adapter uses to request, cancel and reset card-show logging.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.view.View;

/**
 * @hide
 */
public interface CardShowLogListener {

  void logCardShowIfEligible(View view, long itemId);

  void cancelCardShow(View view);

  void clearLogHistory();
}
