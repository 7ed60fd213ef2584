/*
 * Builds an HTTP request for script rules sent to a fixed endpoint. Four optional string
 * parameters are set through chainable setters. setParams adds the base class parameters first and
 * then each value that is set.
 */
package com.brarofen.p4.webdownload.rpc;

import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

public class PlayExpJavascriptRequestBuilder extends AbstractHttpRequestBuilder {

  private static final String TYPE = "type";
  private static final String SOURCE = "source";
  private static final String CMD = "cmd";
  private static final String VERSION = "version";
  /**
   * getUrl always returns this constant, so no setter can change the endpoint.
   */
  private static final String API = "https://flv.videohub.example/hack/rules";
  
  private String type;
  private String source;
  private String cmd;
  private String version;

  public PlayExpJavascriptRequestBuilder setType(String type) {
    this.type = type;
    return this;
  }
  
  public PlayExpJavascriptRequestBuilder setSource(String source) {
    this.source = source;
    return this;
  }
  
  public PlayExpJavascriptRequestBuilder setCmd(String cmd) {
    this.cmd = cmd;
    return this;
  }
  
  public PlayExpJavascriptRequestBuilder setVersion(String version) {
    this.version = version;
    return this;
  }
  
  @Override
  protected void setParams(Params params) {
    super.setParams(params);
    // A null field is left out of the request entirely, while an empty string is still sent under
    // its key.
    if (type != null) {
      params.put(TYPE, type);
    }
    if (source != null) {
      params.put(SOURCE, source);
    }
    if (cmd != null) {
      params.put(CMD, cmd);
    }
    if (version != null) {
      params.put(VERSION, version);
    }
  }

  @Override
  protected String getUrl() {
    return API;
  }
}
