package com.brarofen.update;

import android.app.Application;
import android.os.Build;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.udid.UDIDUtil;
import com.brarofen.update.protocol.CheckUpdateProtocol;
import com.brarofen.update.toolkit.UpdateUtils;

import java.lang.reflect.ParameterizedType;

/**
 * Application that starts its update service T (the type argument of the subclass) with the
 * parameters of {@link #generateUpdateParams()} as the app starts.
 */
public class UpdateApplication<T extends LocalUpdateService> extends Application {

  private static final long UPDATE_DELAY_MS = 30 * 1000L;
  private static final long UPDATE_DURATION_MS = 24 * 60 * 60 * 1000L;

  @Override
  public void onCreate() {
    super.onCreate();
    GlobalConfig.setAppContext(this);
    UpdateUtils.setUpdateServiceType(getUpdateServiceType());
    UpdateUtils.startUpdateService(this, generateUpdateParams());
  }

  @SuppressWarnings("unchecked")
  private Class<T> getUpdateServiceType() {
    return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
        .getActualTypeArguments()[0];
  }

  /** Subclasses name their app here; the defaults describe this device and build. */
  protected LocalUpdateService.UpdateParams generateUpdateParams() {
    return generateDefaultUpdateParams();
  }

  protected LocalUpdateService.UpdateParams generateDefaultUpdateParams() {
    CheckUpdateProtocol protocol = new CheckUpdateProtocol();
    protocol.udid = UDIDUtil.getUDID(this);
    protocol.appName = getPackageName();
    protocol.versionName = SystemUtil.getVersionName(this);
    protocol.versionCode = SystemUtil.getVersionCode(this);
    protocol.rom = Build.MANUFACTURER;
    protocol.romVersion = Build.DISPLAY;

    LocalUpdateService.UpdateParams params = new LocalUpdateService.UpdateParams();
    params.checkUpdateProtocol = protocol;
    params.updateDelayMs = UPDATE_DELAY_MS;
    params.updateDurationMs = UPDATE_DURATION_MS;
    params.downloadInstallerOnlyOnWifi = true;
    params.notificationIcon = getApplicationInfo().icon;
    return params;
  }

}
