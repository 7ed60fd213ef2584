/*
 * Extends AppConfig with the app's names, entry activity classes, product identifier and logging
 * observer; CommonDataContextInitor passes getAppName to the download manager.
 */
package com.brarofen.ripple_framework;

import com.brarofen.appmanager.config.AppConfig;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.ClientPackage;

public interface RippleAppConfig extends AppConfig {

  String getAppName();
  String getAppRootName();
  String getDownloadRootName();
  Class<?> getHomeActivityClass();
  Class<?> getDownloadActivityClass();
  ClientPackage.Product getProductName();
  LogReporter.Observer createLoggerToOthers();

}
