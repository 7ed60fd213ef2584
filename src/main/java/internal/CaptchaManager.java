package internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.ripple.av.activity.AppCommentCaptchaActivity;
import com.brarofen.ripple.av.controller.AppCommenter;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.delegate.ApiDelegate;
import com.brarofen.rpc.http.exception.HttpException;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Sends app comments off the UI thread and stands between them and the server's captcha: when the
 * server asks for one, the captcha screen opens for the comment's app, the captcha image is
 * fetched for the listener that shows it, and the code the user types goes with the comment again.
 * The comment's listener hears on the UI thread how it ended.
 */
public class CaptchaManager {

  private static final String CAPTCHA_URL = "http://comment.appstore.example/v1/comment/captcha";

  /**
   * Shows the captcha image; told on a background thread.
   */
  public interface CaptchaListener {
    void onCaptchaLoaded(Bitmap bitmap);
  }

  private static CaptchaManager instance;

  private final DataApi dataApi = new DataApi();
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  private AppCommenter waitingCommenter;
  private CaptchaListener listener;

  public static synchronized CaptchaManager getInstance() {
    if (instance == null) {
      instance = new CaptchaManager();
    }
    return instance;
  }

  public void submit(final AppCommenter commenter) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        AppCommenter.Result result;
        try {
          result = commenter.send(dataApi);
        } catch (ExecutionException e) {
          result = AppCommenter.Result.FAILED;
        }
        final AppCommenter.Result sent = result;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            onSent(commenter, sent);
          }
        });
      }
    });
  }

  private void onSent(AppCommenter commenter, AppCommenter.Result result) {
    AppCommenter.CommentListener commentListener = commenter.getListener();
    switch (result) {
      case SUCCESS:
        if (commentListener != null) {
          commentListener.onCommentSuccess();
        }
        break;
      case NEED_CAPTCHA:
        waitingCommenter = commenter;
        Context context = GlobalConfig.getAppContext();
        Intent intent = new Intent(context, AppCommentCaptchaActivity.class);
        intent.putExtra("pn", commenter.getPackageName());
        ActivityIntentHelper.launch(context, intent);
        break;
      default:
        if (commentListener != null) {
          commentListener.onCommentFailed();
        }
        break;
    }
  }

  /**
   * The listener gets the captcha of the comment that waits for one, now and on each refresh.
   */
  public void registerListener(CaptchaListener listener) {
    this.listener = listener;
    if (waitingCommenter != null) {
      loadCaptcha(waitingCommenter.getPackageName());
    }
  }

  public void unregisterListener(CaptchaListener listener) {
    if (this.listener == listener) {
      this.listener = null;
    }
  }

  public void loadCaptcha(final String packageName) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap;
        try {
          bitmap = dataApi.execute(new CaptchaDelegate(packageName));
        } catch (ExecutionException e) {
          return;
        }
        CaptchaListener current = listener;
        if (bitmap != null && current != null) {
          current.onCaptchaLoaded(bitmap);
        }
      }
    });
  }

  /**
   * Sends the waiting comment again with the code the user read.
   */
  public void submitCaptcha(String captcha) {
    AppCommenter commenter = waitingCommenter;
    waitingCommenter = null;
    if (commenter != null) {
      submit(commenter.setCaptcha(captcha));
    }
  }

  /**
   * The user gave up on the captcha: the waiting comment fails.
   */
  public void cancel() {
    AppCommenter commenter = waitingCommenter;
    waitingCommenter = null;
    if (commenter != null && commenter.getListener() != null) {
      commenter.getListener().onCommentFailed();
    }
  }

  private static class CaptchaDelegate implements ApiDelegate<Bitmap, HttpException> {
    private final String packageName;

    CaptchaDelegate(String packageName) {
      this.packageName = packageName;
    }

    @Override
    public HttpUriRequest getHttpRequest() {
      return new AbstractHttpRequestBuilder() {
        @Override
        protected String getUrl() {
          return CAPTCHA_URL;
        }

        @Override
        protected void setParams(Params params) {
          params.put("pn", packageName);
        }
      }.build();
    }

    @Override
    public Bitmap processResponse(HttpResponse response) throws HttpException {
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode < 200 || statusCode >= 300 || response.getEntity() == null) {
        throw new HttpException(statusCode, response.getStatusLine().getReasonPhrase());
      }
      try {
        byte[] image = EntityUtils.toByteArray(response.getEntity());
        return BitmapFactory.decodeByteArray(image, 0, image.length);
      } catch (IOException e) {
        throw new HttpException(statusCode, e);
      }
    }
  }
}
