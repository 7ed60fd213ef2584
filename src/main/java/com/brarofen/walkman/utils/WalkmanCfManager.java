/*
 * Fetches the walkman config from a server on a pool thread. The stored version goes out as a
 * request parameter, and the gzipped reply is unpacked and parsed by Gson into
 * WalkmanOnlineConfig. Its hack string is itself JSON, parsed again into
 * WalkmanOnlineConfigDetail. That detail's timeout and black list are written to WalkmanConfig,
 * and then the outer version, which the next request will send. HTTP, IO and JSON errors are only
 * logged, and a failure before the writes leaves the stored config unchanged.
 */
package com.brarofen.walkman.utils;

import android.text.TextUtils;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.processor.GZipHttpResponseProcessor;
import com.brarofen.walkman.controller.WalkmanConfig;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class WalkmanCfManager {

  public static void refreshConfig() {
    ThreadPool.execute(new Runnable() {
      /**
       * Asks for the config newer than the one kept; its hack holds the config's details, which
       * are kept with the new version.
       */
      @Override
      public void run() {
        try {
          WalkmanCfRequest request =
              new WalkmanCfRequest().setVersion(WalkmanConfig.getWalkmanConfigVersion());
          String content = new GZipHttpResponseProcessor()
              .process(new PhoenixHttpClient().execute(request.build()));
          Gson gson = new Gson();
          WalkmanOnlineConfig config = gson.fromJson(content, WalkmanOnlineConfig.class);
          // A null result (Gson returns null for empty input) or an empty hack means there is
          // nothing newer, so the stored values stay.
          if (config == null || TextUtils.isEmpty(config.hack)) {
            return;
          }
          WalkmanOnlineConfigDetail detail =
              gson.fromJson(config.hack, WalkmanOnlineConfigDetail.class);
          if (detail == null) {
            return;
          }
          WalkmanConfig.setOnReadyTimeout(detail.onReadyTimeOut);
          WalkmanConfig.setBlackList(detail.blackList);
          // The version is saved last, so it only moves forward after the timeout and black list
          // from the same reply are stored.
          WalkmanConfig.setWalkmanConfigVersion(config.version);
        } catch (HttpException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (JsonParseException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Outer reply: version identifies the config; hack carries the detail as a nested JSON string.
   */
  public class WalkmanOnlineConfig implements Serializable {
    private static final long serialVersionUID = 4152798894524042195L;

    public int version;
    public String hack;

    private WalkmanOnlineConfig() {
    }
  }

  public class WalkmanOnlineConfigDetail implements Serializable {
    private static final long serialVersionUID = 4336423660489709322L;

    public int version;
    public long onReadyTimeOut;
    public List<WalkmanConfig.BlackList> blackList;

    private WalkmanOnlineConfigDetail() {
    }
  }

  /**
   * Request builder; callers create it through refreshConfig and chain setVersion before build.
   */
  public static class WalkmanCfRequest extends AbstractHttpRequestBuilder {

    private int version;

    {
      // 0 is sent when setVersion is never called.
      version = 0;
    }

    private WalkmanCfRequest() {
    }

    @Override
    protected String getUrl() {
      return "http://music.example/api/v1/walkmanCf";
    }

    public WalkmanCfRequest setVersion(int version) {
      this.version = version;
      return this;
    }

    @Override
    protected void setParams(AbstractHttpRequestBuilder.Params builder) {
      super.setParams(builder);
      // Added after the base parameters; for example, version 3 goes out as "3".
      builder.put("version", String.valueOf(version));
    }

    @Override
    protected int getTimeout() {
      // Returned to the base builder as this request's timeout.
      return 2000;
    }
  }

}
