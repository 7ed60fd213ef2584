/*
 * Parses the market's JSON answer with Gson into a list of upgrades. Malformed JSON and an empty
 * answer, which Gson returns as null, both become ContentParseException.
 */
package com.brarofen.appmanager.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.rpc.http.exception.ContentParseException;

import java.util.Collections;
import java.util.List;

/** The market's answer to the installed apps: the upgrades it offers (JSON {"apps": [...]}). */
public class UpdateMarketApps {

  private List<LocalAppInfo.UpgradeInfo> apps;

  public List<LocalAppInfo.UpgradeInfo> getApps() {
    // A missing or null "apps" gives an empty list, so callers can iterate without a null check.
    return apps == null ? Collections.<LocalAppInfo.UpgradeInfo>emptyList() : apps;
  }

  public static UpdateMarketApps parseFromJson(String content) throws ContentParseException {
    UpdateMarketApps result;
    try {
      result = new Gson().fromJson(content, UpdateMarketApps.class);
    } catch (JsonParseException e) {
      throw new ContentParseException(e);
    }
    if (result == null) {
      throw new ContentParseException("empty answer");
    }
    return result;
  }

}
