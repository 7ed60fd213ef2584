/*
 * Splits the stream into frames made of an 8-byte header, whose leading int is the body length,
 * followed by the body; state carries across decode calls until the whole body has arrived.
 */
package com.brarofen.comm.tcp.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PmpDecoder extends FrameDecoder {
  enum State {
    HEAD, BODY
  }

  private State state = State.HEAD;

  private int bodyLength = 0;

  @Override
  protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) {
    switch (state) {
      case HEAD:
	if (buffer.readableBytes() < 8) {
	  return null;
	} else {
	  this.bodyLength = buffer.readInt();
	
	// by pass fixed
	  buffer.readByte();
	  buffer.readByte();
	  buffer.readByte();
	  buffer.readByte();

	  // A zero or negative length yields an empty frame and stays in HEAD.
	  if (bodyLength <= 0) {
	    return new byte[0];
	  }
	  state = State.BODY;
	  return null;
	}
      case BODY:
	if (buffer.readableBytes() < bodyLength) {
	  return null;
	} else {
	  byte[] body = buffer.readBytes(bodyLength).array();
	  // Back to HEAD so the next frame's header is read.
	  state = State.HEAD;
	  return body;
	}
      default:
	return null;
    }
  }

}
