/*
 * Builds an application/x-www-form-urlencoded body from name/value pairs. Each name and value is
 * escaped with URLEncoder in the given charset, which defaults to UTF-8. The pairs are joined as
 * name=value with '&' between them. The result is encoded once into a cached ByteBuffer, and both
 * the length and the data read from that buffer until reset.
 */
package com.brarofen.net.body;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.http.NameValuePair;

public class UrlEncodedFormBody implements RequestBody {
  private final List<NameValuePair> parameters;
  private final String charset;
  private ByteBuffer bodyBuffer;

  public UrlEncodedFormBody(List<NameValuePair> parameters) {
    this(parameters, "UTF-8");
  }

  public UrlEncodedFormBody(List<NameValuePair> parameters, String charset) {
    this.parameters = parameters;
    this.charset = charset;
  }

  @Override
  public long getContentLength() throws IOException {
    buildData();
    return bodyBuffer.limit();
  }

  @Override
  public String getContentType() {
    // The header names the same charset that is used for escaping and for the final bytes, so the
    // server decodes them the way they were written.
    return "application/x-www-form-urlencoded; charset=" + charset;
  }

  @Override
  public ByteBuffer getData() throws IOException {
    buildData();
    return bodyBuffer;
  }

  @Override
  public void reset() {
    bodyBuffer = null;
  }

  private void buildData() throws IOException {
    if (bodyBuffer == null) {
      // The flag puts '&' only between pairs, never before the first one. An empty list yields a
      // zero-length buffer.
      boolean first = true;
      StringBuilder b = new StringBuilder();
      for (NameValuePair pair : parameters) {
        if (!first) {
          b.append('&');
        }
        first = false;
        b.append(URLEncoder.encode(pair.getName(), charset));
        b.append('=');
        // A null value still writes "name=", so pairs (a,"x y") and (b,null) give "a=x+y&b=".
        if (pair.getValue() != null) {
          b.append(URLEncoder.encode(pair.getValue(), charset));
        }
      }
      byte[] bodyBytes = b.toString().getBytes(charset);
      bodyBuffer = ByteBuffer.allocate(bodyBytes.length);
      bodyBuffer.put(bodyBytes);
      bodyBuffer.flip();
    }
  }
}
