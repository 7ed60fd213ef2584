package org.littleshoot.proxy;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * Stand-in for LittleProxy's cached response: the bytes to write and the listener for the write.
 */
public interface CachedHttpResponse {

  ChannelBuffer getChannelBuffer();

  ChannelFutureListener getChannelFutureListener();
}
