package com.brarofen.ripple.av.controller;

import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.ExecutionException;

/**
 * One comment on an app, sent to the comment server: what the user wrote, whether they enjoy the
 * app, and the app's package and version. The server may answer that it wants a captcha first;
 * the code the user reads then goes with the next send.
 */
public class AppCommenter {

  private static final String COMMENT_URL = "http://comment.appstore.example/v1/comment/add";

  public enum Enjoy {
    YES, NO, UNKNOWN
  }

  /**
   * Told on the UI thread how the comment ended.
   */
  public interface CommentListener {
    void onCommentSuccess();

    void onCommentFailed();
  }

  /**
   * How the server took one send.
   */
  public enum Result {
    SUCCESS, NEED_CAPTCHA, FAILED
  }

  private String comment;
  private Enjoy enjoy = Enjoy.UNKNOWN;
  private String packageName;
  private long versionCode;
  private String captcha;
  private CommentListener listener;

  public AppCommenter setComment(String comment) {
    this.comment = comment;
    return this;
  }

  public AppCommenter setEnjoy(Enjoy enjoy) {
    this.enjoy = enjoy;
    return this;
  }

  public AppCommenter setPackageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  public AppCommenter setVersionCode(long versionCode) {
    this.versionCode = versionCode;
    return this;
  }

  public AppCommenter setCaptcha(String captcha) {
    this.captcha = captcha;
    return this;
  }

  public AppCommenter setListener(CommentListener listener) {
    this.listener = listener;
    return this;
  }

  public String getPackageName() {
    return packageName;
  }

  public CommentListener getListener() {
    return listener;
  }

  /**
   * Sends the comment and waits for the answer; call it off the UI thread.
   */
  public Result send(DataApi dataApi) throws ExecutionException {
    CommentResponse response = dataApi.execute(
        new GZipHttpDelegate<CommentRequestBuilder, CommentResponse>(new CommentRequestBuilder(),
            new Processor<String, CommentResponse, ContentParseException>() {
              @Override
              public CommentResponse process(String input) throws ContentParseException {
                try {
                  return new Gson().fromJson(input, CommentResponse.class);
                } catch (JsonSyntaxException e) {
                  throw new ContentParseException(e);
                }
              }
            }));
    if (response != null && response.success) {
      return Result.SUCCESS;
    }
    return response != null && response.needCaptcha ? Result.NEED_CAPTCHA : Result.FAILED;
  }

  /**
   * The server's answer: {"success": true}, or {"success": false, "needCaptcha": true} when it
   * wants a captcha before it takes the comment.
   */
  static class CommentResponse {
    boolean success;
    boolean needCaptcha;
  }

  private class CommentRequestBuilder extends AbstractHttpRequestBuilder {

    CommentRequestBuilder() {
      setMethod(Method.POST);
    }

    @Override
    protected String getUrl() {
      return COMMENT_URL;
    }

    @Override
    protected void setParams(Params params) {
      params.put("pn", packageName)
          .put("vc", String.valueOf(versionCode))
          .put("content", comment == null ? "" : comment)
          .put("enjoy", enjoy.name());
      if (captcha != null) {
        params.put("captcha", captcha);
      }
    }
  }
}
