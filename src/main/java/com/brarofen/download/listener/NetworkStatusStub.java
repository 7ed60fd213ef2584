package com.brarofen.download.listener;

public interface NetworkStatusStub {

  public enum NetworkStatus {
    NETWORK_USB_CONNECTED,
    NETWORK_WIFI_CONNECTED, /* user is using wifi network */
    NETWORK_MOBILE_CONNECTED, /* user is using mobile network */
    NETWORK_NO_CONNECTION,/* user is not connected to neither wifi and cellular network */
  }
}
