/*
 * Observer whose id joins the subclass tag with a token built from the creation time and a random
 * number below 1000.
 */
package com.brarofen.walkman.accessor;

import com.brarofen.walkman.aidl.IWalkmanObserver;

public abstract class AccessorObserver extends IWalkmanObserver.Stub {
  private String token = String.valueOf(System.currentTimeMillis())
      + String.valueOf((int) (Math.random() * 1000));

  @Override
  public final String getObserverId() {
    return getTag() + ":" + token;
  }

  public abstract String getTag();
}
