/*
 * Converts between a Netty 3 HTTP response and its raw status-line, header and body bytes by
 * running Netty's own codecs in embedders instead of on a channel. Encoding pushes the response
 * through HttpResponseEncoder and returns the first buffer polled. Decoding runs
 * HttpResponseDecoder and then HttpChunkAggregator, so a chunked body comes back as one message,
 * and copies the status, headers and content into a new DefaultHttpResponse. Each call builds its
 * own embedder, so calls share no state.
 */
package com.brarofen.p4.webdownload.util;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.embedder.CodecEmbedderException;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

/**
 * Turns a response into the bytes sent on the wire (status line, headers, body), as the cache
 * files keep them, and back.
 */
public class ResponseChannelConverter {

  /**
   * The cap given to HttpChunkAggregator is 64 × 1024 × 1024 = 67,108,864 bytes, and a body larger
   * than that fails with TooLongFrameException.
   */
  private static final int MAX_CONTENT = 64 * 1024 * 1024;

  private ResponseChannelConverter() {
  }

  public static ChannelBuffer readChannelFromResponse(HttpResponse response)
      throws UnsupportedEncodingException {
    EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(
        new HttpResponseEncoder());
    encoder.offer(response);
    // finish() closes the embedder before its output is read, and poll() then returns the first
    // encoded buffer, or null if none was produced.
    encoder.finish();
    return encoder.poll();
  }

  /**
   * Reads the buffer without moving its reader index; null when it holds no whole response.
   */
  public static DefaultHttpResponse readResponseFromChannel(ChannelBuffer buffer)
      throws TooLongFrameException {
    if (buffer == null) {
      return null;
    }
    DecoderEmbedder<Object> decoder = new DecoderEmbedder<Object>(new HttpResponseDecoder(),
        new HttpChunkAggregator(MAX_CONTENT));
    try {
      // duplicate() shares the bytes but keeps its own indexes, so the decoder can consume it
      // while the caller's reader index stays where it was.
      decoder.offer(buffer.duplicate());
      decoder.finish();
    } catch (CodecEmbedderException e) {
      // The embedder wraps pipeline errors, so an over-long line, header block or aggregated body
      // is unwrapped and rethrown as the declared TooLongFrameException. Any other failure
      // propagates unchanged.
      if (e.getCause() instanceof TooLongFrameException) {
        throw (TooLongFrameException) e.getCause();
      }
      throw e;
    }
    Object message = decoder.poll();
    // A buffer that ends before the headers or the body are complete yields no message, and the
    // result is null.
    if (!(message instanceof HttpResponse)) {
      return null;
    }
    HttpResponse decoded = (HttpResponse) message;
    // Headers are copied one entry at a time, so a name that appears several times keeps every
    // value.
    DefaultHttpResponse response = new DefaultHttpResponse(decoded.getProtocolVersion(),
        decoded.getStatus());
    for (java.util.Map.Entry<String, String> header : decoded.getHeaders()) {
      response.addHeader(header.getKey(), header.getValue());
    }
    response.setContent(decoded.getContent());
    return response;
  }
}
