package com.brarofen.walkman.utils;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.walkman.controller.WalkmanConfig;
import com.brarofen.walkman.p4.rpc.AbstractHttpRequestBuilder;

import java.io.Serializable;
import java.util.List;

import common.ConfigFetchTask;
import common.HttpRequestBuilder;

public class WalkmanCfManager {

  /**
   * Runs the fetch on the shared thread pool, off the calling thread.
   */
  public static void refreshConfig() {
    ThreadPool.execute(new ConfigFetchTask());
  }

  /**
   * Inner, non-static classes: an instance needs an enclosing WalkmanCfManager and serializes it
   * along, which fails since the outer class is not Serializable.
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

  public static class WalkmanCfRequest extends HttpRequestBuilder {

    private int version;

    {
      version = 0;
    }

    private WalkmanCfRequest() {
    }

    // Used by ConfigFetchTask to reach the private constructor.
    public WalkmanCfRequest(ConfigFetchTask task) {
      this();
    }

    @Override
    protected String getUrl() {
      return "http://music.example/api/v1/walkmanCf";
    }

    public WalkmanCfRequest setVersion(int version) {
      this.version = version;
      return this;
    }

    /**
     * Keeps the base parameters and appends version, 0 unless setVersion was called.
     */
    @Override
    protected void addParams(AbstractHttpRequestBuilder.Params builder) {
      super.addParams(builder);
      builder.addParam("version", String.valueOf(version));
    }

    @Override
    protected int getTimeout() {
      return 2000;
    }
  }

}
