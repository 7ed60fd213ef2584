package com.brarofen.net;

import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/**
 * Names the host in the TLS hello (server name indication), so a server of many hosts picks the
 * right certificate.
 */
class SSLEngineSNIConfigurator {

  private SSLEngineSNIConfigurator() {}

  static void configureEngine(SSLEngine engine, String host, int port) {
    try {
      SSLParameters parameters = engine.getSSLParameters();
      parameters.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(host)));
      engine.setSSLParameters(parameters);
    } catch (IllegalArgumentException e) {
      // an IP address or other name that is no host name: sent without the extension
    }
  }
}
