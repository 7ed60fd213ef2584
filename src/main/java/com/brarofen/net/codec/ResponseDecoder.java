/*
 * Parses the status line and headers of an HTTP response, one byte at a time, into an
 * AsyncHttpResponse. The partial line is kept between calls, so the headers may arrive split
 * across many buffers. It stops at the blank line and leaves the rest of the buffer for the body.
 */
package com.brarofen.net.codec;

import android.text.TextUtils;

import com.brarofen.net.AsyncHttpResponse;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ResponseDecoder {
  private boolean complete;
  private StringBuilder headerBuilder = new StringBuilder();

  public boolean isComplete() {
    return complete;
  }

  public void decode(ByteBuffer buffer, AsyncHttpResponse response) throws IOException {
    while (buffer.position() < buffer.limit()) {
      byte b = buffer.get();
      if (b == '\n') {
        // trim also removes the '\r' of a CRLF line ending.
        String line = headerBuilder.toString().trim();
        // The first line is the status line; an empty line ends the headers.
        if (response.getProtocol() == null) {
          // A limit of 3 keeps the reason phrase whole: "HTTP/1.1 200 Not Found" splits into
          // "HTTP/1.1", "200", "Not Found".
          String[] parts = line.split(" ", 3);
          if (parts.length < 2) {
            throw new IOException("Not HTTP");
          }
          response.setProtocol(parts[0]);

          try {
            response.setStatusCode(Integer.parseInt(parts[1]));
          } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
          }
        } else {
          if (TextUtils.isEmpty(line)) {
            complete = true;
            // Returning here leaves the buffer position just past the blank line, where the body
            // begins.
            return;
          }
          response.getHeaders().addLine(line);
        }
        headerBuilder = new StringBuilder();
      } else {
        headerBuilder.append((char) b);
      }
    }
  }
}
