/*
 * Downloads the client configuration when the alarm service's schedule check fires, and replaces
 * the stored configuration with it. The fetch skips the cache. On success, the first response's
 * entries overwrite the preference store, with keys trimmed. An empty result, or one without
 * entries, leaves the stored values untouched, and errors are ignored.
 */
package com.brarofen.ripple.service;

import android.content.Context;

import com.brarofen.api.proto.ClientConfigResponse;
import com.brarofen.api.proto.MapFieldEntry;
import com.brarofen.base.services.AlarmService;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.ConfigPref;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

public class ClientConfigFetcher implements AlarmService.ScheduleChecker {
  /**
   * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
   */
  public static final long CONFIG_TTL = 1000 * 60 * 60 * 24;

  @Override
  public void scheduleCheck(Context context, AlarmService.Callback callback) {
    pullConfig();
  }

  private void pullConfig() {
    RippleDataFetcher<ClientConfigResponse> fetcher = new RippleDataFetcher<>("https://api.example/api/v1/config/client.proto", ClientConfigResponse.class);
    fetcher.setEnableCache(false);
    fetcher.fetch(new DataLoadListener<ClientConfigResponse>() {
      @Override
      public void onLoadingStart(Op op) {

      }

      @Override
      public void onLoadingSuccess(Op op, OpData<ClientConfigResponse> result) {
        if (CollectionUtils.isEmpty(result.newData)) {
          return;
        }
        ClientConfigResponse response = result.newData.get(0);
        if (CollectionUtils.isEmpty(response.config)) {
          return;
        }
        ConfigPref pref = RippleApplication.getInstance().getConfigPref();
        // Clearing before writing drops any key that is absent from the new response.
        pref.clear();
        for (MapFieldEntry entry : response.config) {
          pref.setValue(entry.key.trim(), entry.value);
        }
      }

      @Override
      public void onLoadingError(Op op, Exception e) {
      }
    });
  }
}
