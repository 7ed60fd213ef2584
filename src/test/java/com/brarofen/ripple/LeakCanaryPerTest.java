package com.brarofen.ripple;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test starts a new RippleApplication in the same process, while LeakCanary lets itself be
 * installed once per process: before each test's Application is made, the last one's installation
 * is forgotten (registered in META-INF/services).
 */
public class LeakCanaryPerTest implements TestEnvironmentLifecyclePlugin {

  @Override
  public void onSetupApplicationState() {
    LeakCanaryInternals.installedRefWatcher = null;
  }
}
