package com.brarofen.comm.tcp.netty;

import o.azx;
import o.bbb;
import o.bbm;
import o.bfj;

public class PmpDecoder extends bfj {
  enum State {
    HEAD, BODY
  }

  private State state = State.HEAD;

  private int bodyLength = 0;

  @Override
  protected Object ˊ(bbm ctx, bbb channel, azx buffer) {
    switch (state) {
      case HEAD:
	if (buffer.ᐝ() < 8) {
	  return null;
	} else {
	  this.bodyLength = buffer.ˍ();
	
	// by pass fixed
	  buffer.ʿ();
	  buffer.ʿ();
	  buffer.ʿ();
	  buffer.ʿ();

	  state = State.BODY;
	  return null;
	}
      case BODY:
	if (buffer.ᐝ() < bodyLength) {
	  return null;
	} else {
	  byte[] body = buffer.ʻ(bodyLength).ᴵ();
	  state = State.HEAD;
	  return body;
	}
      default:
	return null;
    }
  }

}
