package com.brarofen.rpc.http.processor;

import com.brarofen.base.utils.IOUtils;
import com.brarofen.rpc.http.exception.HttpException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads the text of a successful (2xx) answer, unzipping a gzip body. Any other status, or a body
 * that cannot be read, is an {@link HttpException} with the status code.
 */
public class GZipHttpResponseProcessor implements Processor<HttpResponse, String, HttpException> {

  private static final String DEFAULT_CHARSET = "UTF-8";

  @Override
  public String process(HttpResponse response) throws HttpException {
    int statusCode = response.getStatusLine().getStatusCode();
    HttpEntity entity = response.getEntity();
    try {
      if (statusCode < 200 || statusCode >= 300) {
        throw new HttpException(statusCode, response.getStatusLine().getReasonPhrase());
      }
      if (entity == null) {
        return null;
      }
      byte[] body = EntityUtils.toByteArray(entity);
      Header encoding = response.getFirstHeader("Content-Encoding");
      InputStream input = new ByteArrayInputStream(body);
      if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
        input = new GZIPInputStream(input);
      }
      String charset = EntityUtils.getContentCharSet(entity);
      return IOUtils.readString(input, charset == null ? DEFAULT_CHARSET : charset);
    } catch (IOException e) {
      throw new HttpException(statusCode, e);
    } finally {
      try {
        EntityUtils.consume(entity);
      } catch (IOException e) {
        // the connection is let go anyway
      }
    }
  }
}
