/*
 * Base for authorized POST requests with compressed bodies and cookies from the configured cookie
 * provider. It adds device and app identity to every request's parameters, and generateToken gives
 * subclasses an MD5 token tied to this device.
 */
package com.brarofen.appmanager.http;

import com.brarofen.appmanager.AppConfigStore;
import com.brarofen.base.utils.CipherUtil;
import com.brarofen.base.utils.MD5Utils;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import java.io.IOException;

public abstract class AbstractAuthorizedRequestBuilder extends AbstractHttpRequestBuilder implements AuthorizedRequestParamsDef {
    private String entry;

    protected AbstractAuthorizedRequestBuilder() {
        // Reads the global config, so AppConfigStore must hold one before any builder is created.
        super(AppConfigStore.getConfig().getCookieProvider());
        setMethod(Method.POST);
        enableCompressRequestContent();
    }

    public AbstractAuthorizedRequestBuilder setEntry(String entry) {
        this.entry = entry;
        return this;
    }

    @Override
    protected void setParams(Params params) {
        // Parent params go in first; entry is sent as null unless setEntry was called.
        super.setParams(params);
        params.put(PARAM_ID, CipherUtil.getAndroidId(AppConfigStore.getConfig().getAppContext()));
        params.put(PARAM_ENTRY, entry);
        params.put(PARAM_UDID, AppConfigStore.getConfig().getUDID());
        params.put(PARAM_VERSION, SystemUtil.getVersionName(AppConfigStore.getConfig().getAppContext()));
        params.put(PARAM_CHANNEL, AppConfigStore.getConfig().getChannel());
    }

    protected static String generateToken(String data) {
        try {
            return MD5Utils.md5Digest(CipherUtil.getAndroidId(AppConfigStore.getConfig().getAppContext()) + CipherUtil.getAuthKey(AppConfigStore.getConfig().getAppContext()) + data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // Null when the digest fails or a native method cannot be linked, so callers must handle a
        // missing token.
        return null;
    }
}
