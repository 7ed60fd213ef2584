package com.brarofen.ripple.util;

import android.app.Activity;

import com.android.volley.Request;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.ShareContentTypeEnum.ShareContentType;
import com.brarofen.api.proto.SharePlatformEnum.SharePlatform;
import com.brarofen.api.proto.ShareTypeEnum.ShareType;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.UserData;
import com.brarofen.ripple.model.UserDataCache;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The share sheet's talk with the server: the text to share on each platform, and the report of a
 * share done.
 */
public class ShareHelper {

  private RippleApiList shareContentList;

  /**
   * Loads the share items (one SHARE model per platform) for what is shared; the listener hears
   * them while the activity lives.
   */
  public void fetchShareContent(Activity activity, ShareType shareType,
      ShareContentType shareContentType, Model model, String ugc,
      DataLoadListener<Model> listener) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("share_type", shareType.name());
    if (shareContentType != null) {
      params.put("share_content_type", shareContentType.name());
    }
    if (model != null) {
      params.put("id", String.valueOf(model.getId()));
    }
    if (ugc != null) {
      params.put("ugc", ugc);
    }
    cancelFetchShareContent(activity, listener);
    shareContentList = new RippleApiList(Urls.URL_SHARE_CONTENT, null, params);
    shareContentList.setEnableCache(false);
    shareContentList.registerDataLoadListener(listener, activity);
    shareContentList.refresh();
  }

  public void cancelFetchShareContent(Activity activity, DataLoadListener<Model> listener) {
    if (shareContentList != null) {
      shareContentList.unregisterDataLoadListener(listener);
      shareContentList = null;
    }
  }

  /**
   * Tells the server the item was shared on that platform and counts the share at once.
   */
  public void onShareSuccess(SharePlatform sharePlatform, Model model) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("id", String.valueOf(model.getId()));
    params.put("platform", sharePlatform.name());
    RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
        Request.Method.POST, Urls.URL_ITEM_SHARE, params, HttpResponse.class);
    fetcher.setEnableCache(false);
    fetcher.fetch(null);

    UserDataCache userDataCache = RippleApplication.getInstance().getUserDataCache();
    UserData userData = userDataCache.get(model.getId());
    if (userData == null) {
      userData = new UserData(model);
    }
    userData.incShareCount();
    userDataCache.set(userData);
  }
}
