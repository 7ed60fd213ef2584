/*
 * Gates push processing on the ENABLE_PUSH boolean in the app's common preferences.
 */
package com.brarofen.ripple.notification;

import com.brarofen.push2.NormalEntityProcessor;
import com.brarofen.ripple.RippleApplication;

public class RipplePushEntityProcessor extends NormalEntityProcessor {

  @Override
  protected boolean isPushEnable() {
    return RippleApplication.getInstance().getCommonPref().getBoolean("ENABLE_PUSH");
  }
}
