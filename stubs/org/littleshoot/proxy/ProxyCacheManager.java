package org.littleshoot.proxy;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * Stand-in for LittleProxy's cache hook, with the two members the app's cache manager implements:
 * {@link DefaultHttpProxyServer} asks it before forwarding a request and hands it every response
 * it sends back.
 */
public interface ProxyCacheManager {

  /**
   * @return true when the request was answered (or closed) on the channel and must not go on.
   */
  boolean returnCacheHit(HttpRequest httpRequest, Channel channel);

  /**
   * @param encoded the response as written to the client (status line, headers, body)
   * @return the bytes to write to the client instead
   */
  ChannelBuffer cache(HttpRequest httpRequest, HttpResponse originalResponse, Object response,
      ChannelBuffer encoded);
}
