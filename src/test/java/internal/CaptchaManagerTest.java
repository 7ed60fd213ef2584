package internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple.av.activity.AppCommentCaptchaActivity;
import com.brarofen.ripple.av.controller.AppCommenter;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A comment sent through CaptchaManager against the stand-in comment server: the server asks for
 * a captcha, the captcha screen shows its image and the code typed goes with the comment again;
 * a captcha given up, and a comment the server refuses, fail.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaManagerTest {

  @Rule public StandInRule server = new StandInRule();

  private File commentAnswer;
  /**
   * Records the listener's calls, so a test can tell success, failure, no call or more than one.
   */
  private final StringBuilder heard = new StringBuilder();

  @Before
  public void setUp() throws Exception {
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    // comment.appstore.example is served under openapi.appstore.example/comment
    File comment = server.file("openapi.appstore.example/comment/v1/comment");
    comment.mkdirs();
    commentAnswer = new File(comment, "add");
    // A blank 60 × 20 PNG stored at the captcha path, which the captcha dialog loads.
    ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png",
        new File(comment, "captcha"));
  }

  private AppCommenter commenter() {
    return new AppCommenter().setComment("好用").setEnjoy(AppCommenter.Enjoy.YES)
        .setPackageName("com.example.game").setVersionCode(7)
        .setListener(new AppCommenter.CommentListener() {
          @Override
          public void onCommentSuccess() {
            heard.append("success");
          }

          @Override
          public void onCommentFailed() {
            heard.append("failed");
          }
        });
  }

  /**
   * Sets what the server answers to the next comment post; a test changes it between the first
   * post and the resend.
   */
  private void answer(String json) throws Exception {
    Files.write(commentAnswer.toPath(), json.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Runs the main looper's pending work, then checks the condition, up to 500 times with 10 ms
   * between (about five seconds) before failing.
   */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(10);
    }
    fail("timed out");
  }

  /** The captcha screen the manager opened for the comment's app. */
  private AppCommentCaptchaActivity openedCaptchaScreen() throws Exception {
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // peek leaves the intent in place for getNextStartedActivity to take below.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
      }
    });
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(AppCommentCaptchaActivity.class.getName(), intent.getComponent().getClassName());
    // The captcha screen gets the comment's package under the extra "pn".
    assertEquals("com.example.game", intent.getStringExtra("pn"));
    return Robolectric.buildActivity(AppCommentCaptchaActivity.class, intent).setup().get();
  }

  /** What the comment server last took. */
  private static String lastPosted() throws Exception {
    return new DataApi().execute(new GZipHttpDelegate<AbstractHttpRequestBuilder, String>(
        new AbstractHttpRequestBuilder() {
          @Override
          protected String getUrl() {
            return "http://comment.appstore.example/v1/comment/add";
          }
        }, new Processor<String, String, ContentParseException>() {
          @Override
          public String process(String input) {
            return input;
          }
        }));
  }

  @Test
  public void commentAskedForCaptchaIsSentAgainWithTheCodeTyped() throws Exception {
    answer("{\"success\":false,\"needCaptcha\":true}");
    CaptchaManager.getInstance().submit(commenter());

    AppCommentCaptchaActivity activity = openedCaptchaScreen();
    final ImageView image = (ImageView) ShadowAlertDialog.getLatestAlertDialog()
        .findViewById(R.id.verify_img);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return image.getDrawable() != null;
      }
    });
    // The captcha is shown but the listener has heard nothing yet, because the comment is waiting
    // on the code.
    assertEquals("", heard.toString());

    // Written before the click so that the resent comment is the one accepted.
    answer("{\"success\":true}");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.verify_input)).setText("x7k2");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return heard.length() > 0;
      }
    });

    assertEquals("success", heard.toString());
    assertTrue(activity.isFinishing());
    String posted = lastPosted();
    assertTrue(posted, posted.contains("pn=com.example.game"));
    assertTrue(posted, posted.contains("enjoy=YES"));
    // The resent form carries the package, the enjoy choice and the typed code.
    assertTrue(posted, posted.contains("captcha=x7k2"));
  }

  @Test
  public void captchaGivenUpFailsTheComment() throws Exception {
    answer("{\"success\":false,\"needCaptcha\":true}");
    CaptchaManager.getInstance().submit(commenter());
    AppCommentCaptchaActivity activity = openedCaptchaScreen();

    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        .performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // Cancelling the captcha fails the comment once and closes the screen.
    assertEquals("failed", heard.toString());
    assertTrue(activity.isFinishing());
    // a code typed later has no comment to go with
    CaptchaManager.getInstance().submitCaptcha("late");
    shadowOf(Looper.getMainLooper()).idle();
    // Still one "failed": the late code reached no listener.
    assertEquals("failed", heard.toString());
  }

  @Test
  public void commentRefusedFailsWithoutCaptchaScreen() throws Exception {
    commentAnswer.delete();   // the server answers 404
    CaptchaManager.getInstance().submit(commenter());
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return heard.length() > 0;
      }
    });

    assertEquals("failed", heard.toString());
    // No captcha screen was started for the refused comment.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }
}
