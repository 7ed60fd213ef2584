package com.brarofen.logv3;

import android.content.Context;
import android.content.Intent;

import com.brarofen.logv3.model.packages.CommonPackage;
import com.brarofen.logv3.model.packages.DevicePackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;

/**
 * What an app gives the log module: the profile and versions its reports are sent under, the send
 * policies, the packages that go with every event, and an observer that sees each event.
 */
public interface LogConfiguration {

  String getProfileName();

  String getLogVersion();

  String getKeyVersion();

  LogSender.SenderPolicyModel getWifiSendPolicy();

  LogSender.SenderPolicyModel getMobileSendPolicy();

  LaunchSourcePackage getLaunchSource(Intent intent);

  DevicePackage buildDevicePackage(Context context);

  /** The parts of the common package that hold for the whole process. */
  CommonPackage buildCommonPackageStableParams(Context context);

  CommonPackage updateLaunchSource(LaunchSourcePackage launchSourcePackage, CommonPackage commonPackage);

  /** A copy of the stable common package with the time, network and account of this moment. */
  CommonPackage buildCommonParamsVolatileParams(Context context, CommonPackage commonPackage);

  /** Sees every event as it is reported; null for none. */
  LogReporter.Observer getLogReporterObserver();
}
