/*
 * Keeps the onboarding follow choices in a private preferences file as one comma-joined string,
 * and builds the POST request that sends them. Reading splits that string back into a fresh list;
 * clearing removes the key.
 */
package com.brarofen.ripple.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps chosen to follow during onboarding: kept on the device until they reach the server.
 */
public class OnboardUtil {
  private static final String PREF_ONBOARD = "pref_onboard";
  private static final String KEY_FOLLOWED_APPS = "followed_apps";

  public static List<String> getFollowedApps(Context context) {
    String apps = prefs(context).getString(KEY_FOLLOWED_APPS, null);
    // Null (never saved, or cleared) and an empty string both give an empty list, since splitting
    // "" would give a list of one empty name.
    if (TextUtils.isEmpty(apps)) {
      return new ArrayList<String>();
    }
    // Arrays.asList is fixed-size, so it is copied into an ArrayList the caller can add to or
    // remove from.
    return new ArrayList<String>(Arrays.asList(apps.split(",")));
  }

  public static void saveFollowedApps(Context context, List<String> packageNames) {
    // commit() writes synchronously, so the choice is on disk when this returns.
    prefs(context).edit().putString(KEY_FOLLOWED_APPS, TextUtils.join(",", packageNames)).commit();
  }

  public static void clearFollowedApps(Context context) {
    SharePrefSubmitor.submit(prefs(context).edit().remove(KEY_FOLLOWED_APPS));
  }

  /**
   * Sends the package names to follow, comma separated, to the onboarding follow api.
   */
  public static RippleDataFetcher<HttpResponse> createSubmitFollowFetcher(
      List<String> packageNames) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("pns", TextUtils.join(",", packageNames));
    RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
        Request.Method.POST, Urls.URL_ONBOARD_FOLLOW, params, HttpResponse.class);
    fetcher.setEnableCache(false);
    return fetcher;
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREF_ONBOARD, Context.MODE_PRIVATE);
  }
}
