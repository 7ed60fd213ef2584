package org.littleshoot.proxy;

/**
 * Stand-in for LittleProxy's server handle: the app only stops it.
 */
public interface HttpProxyServer {

  void stop();
}
