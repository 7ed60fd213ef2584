/*
 * Drives the app detail activity under Robolectric against a server whose answers each test writes
 * through the rule. setUp seeds the detail JSON and rebuilds the AppManager singleton, installed()
 * registers a package with the shadow package manager and has AppManager load again, and open()
 * launches the activity with page params and polls the main looper until the main button appears.
 * The tests read the title, button label and description, feed a comment result into
 * onActivityResult with a receiving fragment added, and check that the activity finishes without
 * params but stays open and buttonless for a package the server has no detail for.
 */
package com.brarofen.ripple.av.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.R;
import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.config.AppConfig;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.ripple.av.model.CommentJson;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.provider.CookieProvider;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import core.CommentJsonReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app detail screen against the stand-in app store: the app's detail with its install button
 * as AppManager finds the app, a comment the comment screen hands back reaching the pages, and the
 * screen without an app or with an app the store doesn't know.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppDetailActivityTest {

  /**
   * Detail the server returns for com.example.game. Its versionCode 5 is what an installed version
   * is set against: version 3 gives the first test's label and version 5 the open label. The
   * description and the single "network" permission are what the detail tab check looks for.
   */
  private static final String DETAIL = "{\"packageName\":\"com.example.game\",\"title\":\"Example Game\","
      + "\"versionCode\":5,\"versionName\":\"5.0\",\"description\":\"Blocks that fall\","
      + "\"bytes\":2097152,\"permissions\":[\"network\"],\"tags\":[{\"tag\":\"puzzle\"}],"
      + "\"normalScreenshots\":[],\"smallScreenshots\":[]}";

  /**
   * Each test writes bodies to this rule under a host and path, and the screens' requests are
   * answered from them.
   */
  @Rule public StandInRule server = new StandInRule();


  /** A comment page of the detail screen, as the comment tab would be. */
  public static class CommentPage extends Fragment implements CommentJsonReceiver {
    /**
     * Every comment dispatched to this page, in arrival order; the comment test polls it until it
     * is non-empty and then expects exactly one.
     */
    final List<CommentJson> comments = new ArrayList<CommentJson>();

    @Override
    public void dispatchCommentJson(CommentJson comment) {
      comments.add(comment);
    }
  }

  @Before
  public void setUp() throws Exception {
    TestLogConfiguration.start();
    server.write("api.example/apps/v1/detail/com.example.game", DETAIL);
    // A new process: the AppManager of an earlier test is gone.
    Field instance = AppManager.class.getDeclaredField("instance");
    // The field is private, so reflection has to lift the access check before it can be written.
    instance.setAccessible(true);
    // The target is null because the field is static; clearing it lets init below set up a fresh
    // manager with this test's config instead of the previous test's.
    instance.set(null, null);
    // A single-thread executor runs AppManager's background work one task at a time, and
    // TestAppConfig keeps temp APKs under the server's root with upgrade checks off.
    AppManager.init(RuntimeEnvironment.getApplication(), Executors.newSingleThreadExecutor(),
        new TestAppConfig());
  }

  @After
  public void tearDown() throws Exception {
    TestLogConfiguration.stop();
  }

  /**
   * Registers the package with Robolectric's package manager at the given version, then asks
   * AppManager to start loading so the detail screen opened afterwards sees the new state.
   */
  private static void installed(String packageName, int versionCode) {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .installPackage(TestRippleApp.packageInfo(packageName, versionCode, false));
    AppManager.getInstance().startLoading();
  }

  /**
   * Polls up to 500 rounds 10 ms apart, about five seconds of sleep: each round runs the queued
   * main-looper tasks so posted UI work lands, then checks the condition. It fails the test if the
   * condition never holds.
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

  private static NewAppDetailActivity open(String packageName) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAppDetailActivity.class);
    // The params go under extra_page_params; the last test shows that with no params the activity
    // finishes right away.
    intent.putExtra("extra_page_params", new AppDetailPageParams(packageName));
    final NewAppDetailActivity activity =
        Robolectric.buildActivity(NewAppDetailActivity.class, intent).setup().get();
    // The main button is absent until the detail has loaded, as the unknown-package test shows, so
    // its presence marks a loaded screen.
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return activity.findViewById(R.id.main_button) != null;
      }
    });
    return activity;
  }

  private static String button(Activity activity) {
    return ((Button) activity.findViewById(R.id.main_button)).getText().toString();
  }

  @Test
  public void showsTheAppWithItsButtonAsAppManagerFindsIt() throws Exception {
    // Installed at version 3, below the detail's versionCode 5, which selects the label asserted
    // below.
    installed("com.example.game", 3);
    final NewAppDetailActivity activity = open("com.example.game");

    assertEquals("Example Game", activity.getTitle().toString());
    assertEquals("Example Game",
        ((TextView) activity.findViewById(R.id.title)).getText().toString());
    assertEquals("升级", button(activity));
    // the detail tab loads the app again and shows its description and permissions
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        TextView description = (TextView) activity.findViewById(R.id.expand_value);
        return description != null && description.getText().toString().contains("Blocks");
      }
    });
    String description =
        ((TextView) activity.findViewById(R.id.expand_value)).getText().toString();
    // The permission from DETAIL appears in the same expandable text as the description; the
    // message argument prints the whole text if it is missing.
    assertTrue(description, description.contains("network"));
  }

  @Test
  public void buttonInstallsAnAppNotThereAndOpensOneUpToDate() throws Exception {
    // Nothing is installed at first, so the button offers install; after installing version 5,
    // equal to the store's versionCode, a second screen offers open.
    assertEquals("安装", button(open("com.example.game")));
    installed("com.example.game", 5);
    assertEquals("打开", button(open("com.example.game")));
  }

  @Test
  public void commentFromTheCommentScreenReachesThePages() throws Exception {
    // The comment add endpoint answers success, so posting the comment does not fail.
    server.write("openapi.appstore.example/comment/v1/comment/add", "{\"success\":true}");
    NewAppDetailActivity activity = open("com.example.game");
    CommentPage page = new CommentPage();
    // commitNow attaches the page synchronously, so it is in the fragment manager before the
    // result below is delivered.
    activity.getSupportFragmentManager().beginTransaction().add(page, "comments").commitNow();

    SendCommentActivity.MockComment comment = new SendCommentActivity.MockComment();
    comment.comment = "好玩";
    comment.enjoy = "NO";
    comment.packageName = "com.example.game";
    comment.versionCode = 5;
    // Delivers the comment as the comment screen's result, with request code 200 and the comment
    // under KEY_MOCK_COMMENT.
    activity.onActivityResult(200, Activity.RESULT_OK,
        new Intent().putExtra("KEY_MOCK_COMMENT", comment));
    // A final copy is needed because the anonymous Callable may only capture final locals.
    final CommentPage receiver = page;
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !receiver.comments.isEmpty();
      }
    });
    assertEquals(1, page.comments.size());
    // Once the comment has been handed to the pages, no old comment is kept for the activity.
    assertNull(NewAppDetailActivity.getOldComment(activity));
  }

  @Test
  public void closesWithoutAnAppAndStaysEmptyForOneTheStoreLacks() throws Exception {
    // No intent extras at all: the activity finishes itself during setup.
    ActivityController<NewAppDetailActivity> controller =
        Robolectric.buildActivity(NewAppDetailActivity.class).setup();
    assertTrue(controller.get().isFinishing());

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAppDetailActivity.class);
    intent.putExtra("extra_page_params", new AppDetailPageParams("com.example.unknown"));
    NewAppDetailActivity activity =
        Robolectric.buildActivity(NewAppDetailActivity.class, intent).setup().get();
    // There is no condition to wait on, so the looper is idled for about half a second of sleeps,
    // giving the failed detail load time to arrive before the button is checked.
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertNull(activity.findViewById(R.id.main_button));
    assertTrue(!activity.isFinishing());
  }

  /**
   * Config for AppManager.init: temp APKs go under the server's root, channel and UDID are fixed,
   * upgrade loading and auto-checks are off, no signature is ignored and installs use AUTO. The
   * remaining hooks return null or do nothing. The class is inner because it reads the server
   * field.
   */
  private class TestAppConfig implements AppConfig {
    public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
    public CookieProvider getCookieProvider() { return null; }
    public String getTempApkDir() { return new File(server.getRoot(), "apks").getPath(); }
    public String getChannel() { return "test"; }
    public String getWDJUid() { return null; }
    public String getUDID() { return "udid-1"; }
    public boolean allowLoadUpgradeInfo() { return false; }
    public boolean isAutoCheckAppUpgrade() { return false; }
    public boolean isSignatureIgnored(String packageName) { return false; }
    public SystemUtil.InstallOption getInstallOption() { return SystemUtil.InstallOption.AUTO; }
    public DataApi getDataApi() { return new DataApi(); }
    public void addSavedTrafficSize(long trafficSize) { }
    public String getMd5(String value) { return null; }
    public void decode(String key, String sourceMd5, String targetMd5) { }
  }
}
