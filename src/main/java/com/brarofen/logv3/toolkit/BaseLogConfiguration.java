/*
 * Base LogConfiguration that assembles the protobuf packages attached to each log entry. Device
 * data and the stable parts of the common package (ids, client) are built from system utilities
 * and from abstract getters that subclasses supply. buildCommonParamsVolatileParams then copies a
 * common package and refreshes the time, network and account parts on every call. It fills in ids
 * and client only when they are absent. Sending policy is immediate on Wi-Fi and scheduled on
 * mobile, using a period subclasses may override.
 */
package com.brarofen.logv3.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.brarofen.base.storage.StorageManager;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.base.utils.LauncherUtil;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.logv3.LogConfiguration;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.LogSender;
import com.brarofen.logv3.model.packages.AccountPackage;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.model.packages.CommonPackage;
import com.brarofen.logv3.model.packages.DevicePackage;
import com.brarofen.logv3.model.packages.IdPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.NetworkPackage;
import com.brarofen.logv3.model.packages.TimePackage;

import java.util.List;

public abstract class BaseLogConfiguration implements LogConfiguration {

  /**
   * 1*60*60*1000 = 3,600,000 ms. The product fits in int before being widened to long.
   */
  private final static long MOBILE_SEND_DURATION = 1 * 60 * 60 * 1000; //1 hour

  @Override
  public String getLogVersion() {
    return "2";
  }

  @Override
  public String getKeyVersion() {
    return "2";
  }

  /**********************下面实现各种Pack的构造逻辑**************************************************/
  @Override
  public DevicePackage buildDevicePackage(Context context) {
    // Each value is read fresh on every call. Nothing here is cached between calls.
    DevicePackage.Builder builder = new DevicePackage.Builder();
    builder.os("android")
        .os_version(android.os.Build.VERSION.RELEASE)
        .sdk_int(Build.VERSION.SDK_INT)
        .model(android.os.Build.MODEL)
        .brand(android.os.Build.BRAND)
        .rom_version(android.os.Build.VERSION.CODENAME)
        .rom_name(android.os.Build.DISPLAY)
        .launcher_name(LauncherUtil.getDefaultLauncher(context))
        .cpu(SystemUtil.getCPU())
        .screen(SystemUtil.getScreenResolution(context))
        .mac(SystemUtil.getMacAddress(context))
        .imei(SystemUtil.getImei(context))
        .imsi(SystemUtil.getImsi(context))
        .android_id(SystemUtil.getAndroidId(context))
        .memory_size(SystemUtil.getTotalInternalMemorySize());
    StorageManager storageManager = StorageManager.getInstance();
    List<String> sdcarts = storageManager.getExternalStorageDirectories();
    // A null list leaves both sdcard sizes unset. With one directory only sdcard1_size is set, and
    // directories after the second are ignored.
    if (sdcarts != null) {
      if (!sdcarts.isEmpty())
        builder.sdcard1_size(FileUtil.getAllBytes(sdcarts.get(0)));
      if (sdcarts.size() > 1)
        builder.sdcard2_size(FileUtil.getAllBytes(sdcarts.get(1)));
    }
    return builder.build();
  }

  @Override
  public CommonPackage buildCommonPackageStableParams(Context context) {
    CommonPackage.Builder builder = new CommonPackage.Builder();
    builder.id_package(buildIdPackage());
    builder.client_package(buildClientPackage(context));
    TimePackage.Builder timePackageBuilder = new TimePackage.Builder();
    // Both time values start at 0 here. The volatile step replaces the whole time package with
    // real clock readings.
    timePackageBuilder.local_elapsed_time(0L).local_timestamp(0L);
    builder.time_package(timePackageBuilder.build());
    return builder.build();
  }

  private IdPackage buildIdPackage() {
    IdPackage.Builder idPackageBuilder = new IdPackage.Builder();
    // getUDID() is called once. The chained call sets udid first, so idPackageBuilder.udid already
    // holds that value when identity's argument is evaluated. Both fields therefore end up equal.
    idPackageBuilder.udid(getUDID()).identity(idPackageBuilder.udid);
    return idPackageBuilder.build();
  }

  private ClientPackage buildClientPackage(Context context) {
    ClientPackage.Builder clientPackageBuilder = new ClientPackage.Builder();
    // Platform is chosen from SystemUtil.isDeviceTablet. language is always SIMPLE_CHINESE
    // whatever the locale string says.
    clientPackageBuilder.product(getProduct())
        .platform(SystemUtil.isDeviceTablet(context) ? ClientPackage.Platform.ANDROID_TABLET : ClientPackage.Platform.ANDROID_PHONE)
        .first_source(getFirstSource())
        .last_source(getLastSource())
        .locale(SystemUtil.getLocale(context).toString())
        .language(ClientPackage.Language.SIMPLE_CHINESE)
        .version_name(SystemUtil.getVersionName(context))
        .version_code(SystemUtil.getVersionCode(context));
    return clientPackageBuilder.build();
  }

  @Override
  public CommonPackage updateLaunchSource(LaunchSourcePackage launchSourcePackage, CommonPackage commonPackage) {
    // Returns a new message with launch_source_package replaced rather than changing the one
    // passed in, since message fields are final.
    CommonPackage.Builder builder = new CommonPackage.Builder(commonPackage);
    builder.launch_source_package(launchSourcePackage);
    return builder.build();
  }

  @Override
  public CommonPackage buildCommonParamsVolatileParams(Context context, CommonPackage commonPackage) {
    // Time, network and account are rebuilt on every call and overwrite whatever commonPackage
    // held. The launch source and any other fields are left as in commonPackage.
    CommonPackage.Builder builder = new CommonPackage.Builder(commonPackage);
    // 时间
    TimePackage.Builder timePackageBuilder = new TimePackage.Builder();
    timePackageBuilder.local_elapsed_time(SystemClock.elapsedRealtime()).local_timestamp(System.currentTimeMillis());
    builder.time_package(timePackageBuilder.build());
    // 网络
    final NetworkPackage.Builder networkPackageBuilder = getCurrentMuceNetworkType(context);
    networkPackageBuilder.isp(NetworkUtil.getISP(context));
    builder.network_package(networkPackageBuilder.build());
    //账号
    AccountPackage.Builder accountPackageBuilder = new AccountPackage.Builder();
    accountPackageBuilder.uid(getUID());
    accountPackageBuilder.telephone(getTelephone());
    accountPackageBuilder.email(getEmail());
    builder.account_package(accountPackageBuilder.build());

    // 当request中没有这些的时候，在build中自动添加
    if (builder.id_package == null) {
      builder.id_package(buildIdPackage());
    }
    if (builder.client_package == null) {
      builder.client_package(buildClientPackage(context));
    }
    return builder.build();
  }

  /**
   * Subclass hooks. getUDID feeds both udid and identity, and the account getters are read on
   * every volatile build.
   */
  protected abstract ClientPackage.Product getProduct();
  protected abstract String getUDID();
  protected abstract String getFirstSource();
  protected abstract String getLastSource();
  protected abstract String getUID();
  protected abstract String getTelephone();
  protected abstract String getEmail();

  @Override
  public LogReporter.Observer getLogReporterObserver() {
    // No observer by default. Subclasses override this to supply one.
    return null;
  }

  @Override
  public LogSender.SenderPolicyModel getWifiSendPolicy() {
    // Wi-Fi sends in real time, so the period argument is 0. Mobile sends on a SCHEDULE whose
    // period comes from getMobileSendDuration, one hour unless overridden.
    return new LogSender.SenderPolicyModel(LogSender.TimePolicy.REAL_TIME, 0L);
  }

  @Override
  public LogSender.SenderPolicyModel getMobileSendPolicy() {
    return new LogSender.SenderPolicyModel(LogSender.TimePolicy.SCHEDULE, getMobileSendDuration());
  }

  /**
   * base的发送时间逻辑,重写改变发送的时间
   */
  protected long getMobileSendDuration() {
    return MOBILE_SEND_DURATION;
  }

  /**
   * Index 0 is the connection type (mobile, Wi-Fi, or -1 or anything else for unknown); index 1 is
   * the mobile subtype code.
   */
  private static NetworkPackage.Builder getCurrentMuceNetworkType(Context context) {
    // Returned unbuilt so the caller can still add the ISP before building.
    NetworkPackage.Builder networkPackageBuilder = new NetworkPackage.Builder();
    int[] networkType = NetworkUtil.getNetworkTypeInfo(context);
    // -1 and any type other than mobile or Wi-Fi both map to UNKNOWN_TYPE. The array must have at
    // least two entries, because index 1 is read below.
    if (networkType[0] == -1) {
      networkPackageBuilder.type(NetworkPackage.Type.UNKNOWN_TYPE);
    } else if (networkType[0] == ConnectivityManager.TYPE_MOBILE) {
      networkPackageBuilder.type(NetworkPackage.Type.MOBILE);
    } else if (networkType[0] == ConnectivityManager.TYPE_WIFI) {
      networkPackageBuilder.type(NetworkPackage.Type.WIFI);
    } else {
      networkPackageBuilder.type(NetworkPackage.Type.UNKNOWN_TYPE);
    }

    // The subtype is mapped whatever the connection type is, so on Wi-Fi it reflects whatever code
    // index 1 holds. Codes not listed, including NETWORK_TYPE_UNKNOWN, become Subtype.UNKNOWN.
    switch (networkType[1]) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.GPRS);
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.EDGE);
      case TelephonyManager.NETWORK_TYPE_CDMA:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.CDMA);
      case TelephonyManager.NETWORK_TYPE_UMTS:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.UMTS);
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.EVDO_0);
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.EVDO_A);
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.CDMA_1xRTT);
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.HSDPA);
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.HSUPA);
      case TelephonyManager.NETWORK_TYPE_HSPA:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.HSPA);
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.EVDO_B);
      case TelephonyManager.NETWORK_TYPE_LTE:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.LTE);
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.HSPAP);
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.EHRPD);
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.IDEN);
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      default:
        return networkPackageBuilder.sub_type(NetworkPackage.Subtype.UNKNOWN);
    }
  }
}
