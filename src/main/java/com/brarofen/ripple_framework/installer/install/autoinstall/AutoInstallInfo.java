/*
 * A serializable holder of one flag that says whether auto-install is blocked; it starts false
 * until setIsBlocked changes it.
 */
package com.brarofen.ripple_framework.installer.install.autoinstall;

import java.io.Serializable;

public class AutoInstallInfo implements Serializable {
  private boolean isBlocked = false;

  public boolean getIsBlocked() {
    return this.isBlocked;
  }

  public void setIsBlocked(boolean value) {
    this.isBlocked = value;
  }

}
