/*
 * Declares the host-supplied settings and services that the app-manager code reads: the
 * application context, the cookie provider, device and channel identifiers, upgrade and install
 * options, the data API and MD5 helpers. AbstractAuthorizedRequestBuilder reaches it through
 * AppConfigStore.getConfig().
 */
package com.brarofen.appmanager.config;

import android.content.Context;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.provider.CookieProvider;

/**
 * App的各种配置接口
 * 
 */
public interface AppConfig {

    public Context getAppContext();

    public CookieProvider getCookieProvider();

    public String getTempApkDir();

    public String getChannel();

    public String getWDJUid();

    public String getUDID();

    public boolean allowLoadUpgradeInfo();

    public boolean isAutoCheckAppUpgrade();

    public boolean isSignatureIgnored(String packageName);

    public SystemUtil.InstallOption getInstallOption();
    
    public DataApi getDataApi();

    public void addSavedTrafficSize(long trafficSize);

    public String getMd5(String value);

    public void decode(String key, String sourceMd5, String targetMd5);

}
