/*
 * Callback that receives the InstallTaskInfo of an install task event.
 */
package com.brarofen.ripple_framework.installer.download;

import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;

public interface Event {
  public void onEvent(InstallTaskInfo installTaskInfo);
}
