package com.brarofen.appmanager.http;

import com.google.gson.Gson;
import com.brarofen.appmanager.LocalAppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the market which of the given installed apps it has upgrades for: the apps' packages and
 * version codes as JSON "data", signed by "token".
 */
public class GetUpgradableAppsRequestBuilder extends AbstractAuthorizedRequestBuilder {

    private static final String URL = "https://api.example/api/v1/apps/upgrades";

    private String data = "[]";

    public GetUpgradableAppsRequestBuilder setApps(List<LocalAppInfo> apps) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (LocalAppInfo app : apps) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("packageName", app.getPackageName());
            item.put("versionCode", app.getVersionCode());
            items.add(item);
        }
        data = new Gson().toJson(items);
        return this;
    }

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected void setParams(Params params) {
        super.setParams(params);
        params.put(PARAM_DATA, data);
        params.put(PARAM_TOKEN, generateToken(data));
    }
}
