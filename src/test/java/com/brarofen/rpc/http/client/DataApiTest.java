/*
 * Runs GZipHttpDelegate requests through DataApi against the server rule. AppsRequestBuilder gives
 * each request an app store path and a single q parameter whose value holds an ampersand. The
 * processor returns the body unchanged, so execute yields the raw response text. setUp writes the
 * gzipped list. The tests read it back, post a form and read the form back, and check that a 404
 * surfaces as an ExecutionException wrapping an HttpException.
 */
package com.brarofen.rpc.http.client;

import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * API delegates run by DataApi against the stand-in server: a GET whose answer comes gzipped, a
 * form POST, and a failed status.
 */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {

  private static final String LIST = "{\"apps\":[\"a.b.c\"]}";

  @Rule public StandInRule server = new StandInRule();


  /** A request of the app store API, with one parameter. */
  private static class AppsRequestBuilder extends AbstractHttpRequestBuilder {
    private final String path;

    AppsRequestBuilder(String path, Method method) {
      this.path = path;
      setMethod(method);
    }

    @Override
    protected String getUrl() {
      // build() moves this host under another one, as the URI assert in the second test shows.
      return "https://apps.appstore.example" + path;
    }

    @Override
    protected void setParams(Params params) {
      // The & inside the value must become %26, or it would split the parameter in two. Both tests
      // check for that encoding.
      params.put("q", "a&b");
    }
  }

  private static GZipHttpDelegate<AppsRequestBuilder, String> delegate(String path,
      AbstractHttpRequestBuilder.Method method) {
    return new GZipHttpDelegate<AppsRequestBuilder, String>(new AppsRequestBuilder(path, method),
        new Processor<String, String, ContentParseException>() {
          // An identity processor, so execute returns the body as text.
          @Override public String process(String content) {
            return content;
          }
        });
  }

  @Before
  public void setUp() throws Exception {
    // the app store hosts are served under openapi.appstore.example/<host's first label>
    File gzipped = server.file("openapi.appstore.example/apps/v1/list.json.gz");
    GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gzipped));
    // close() finishes the gzip stream and writes its trailer, without which the body would be
    // incomplete.
    out.write(LIST.getBytes(StandardCharsets.UTF_8));
    out.close();
  }

  @Test
  public void getsGzippedTextAndPostsAForm() throws Exception {
    DataApi api = new DataApi();
    assertEquals(LIST, api.execute(delegate("/v1/list.json", AbstractHttpRequestBuilder.Method.GET)));

    // The POST's answer is the empty string.
    assertEquals("", api.execute(delegate("/v1/report", AbstractHttpRequestBuilder.Method.POST)));
    // the server keeps the posted form and gives it back
    assertEquals("q=a%26b",
        api.execute(delegate("/v1/report", AbstractHttpRequestBuilder.Method.GET)));
  }

  @Test
  public void failedStatusIsAnHttpExceptionAndEncodedQueryStays() throws Exception {
    try {
      // Nothing is written for none.json, so the server answers 404.
      new DataApi().execute(delegate("/v1/none.json", AbstractHttpRequestBuilder.Method.GET));
      fail();
    } catch (ExecutionException e) {
      // DataApi wraps the failure in an ExecutionException, and its cause carries the status code.
      assertTrue(e.getCause() instanceof HttpException);
      assertEquals(404, ((HttpException) e.getCause()).getStatusCode());
    }
    // build() alone, without any request being sent, already puts the encoded query in the URI.
    assertEquals("https://openapi.appstore.example/apps/v1/list.json?q=a%26b",
        new AppsRequestBuilder("/v1/list.json", AbstractHttpRequestBuilder.Method.GET).build()
            .getURI().toString());
  }
}
