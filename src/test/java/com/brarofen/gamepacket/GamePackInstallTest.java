/*
 * Drives a feed card's StatefulButton bound to a game with one Adreno extension pack, and follows
 * the install to its end. setUp starts the TestRippleApp and gives StatFs room at the pack root
 * and the app's data folder. It sets the device's GPU to Adreno so the one pack matches, and lets
 * a second pass on the main looper before any click. Each test then polls the main looper until
 * the outcome shows: an install activity with the unzipped obb beside its apk, or a toast telling
 * the user the pack is not available.
 */
package com.brarofen.gamepacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.ExtensionPack;
import com.brarofen.ripple_framework.TestRippleApp;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.StatefulButtonPresenter;
import com.brarofen.ripple_framework.view.StatefulButton;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game with a data pack, installed from a feed card's button: the pack is downloaded, its data
 * unzipped into the game's obb folder and its apk handed to the installer; a pack no server
 * answers is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePackInstallTest {

  @Rule public StandInRule server = new StandInRule();

  private TestRippleApp rippleApp;
  private StatefulButton button;

  @Before
  public void setUp() throws Exception {
    rippleApp = TestRippleApp.start();
    // Registered with 100000 blocks total, free and available, so StatFs queries on these paths
    // report space.
    ShadowStatFs.registerStats(GamePacketConstant.ROOT_DIR, 100000, 100000, 100000);
    ShadowStatFs.registerStats(rippleApp.app.getDataDir(), 100000, 100000, 100000);
    // Matches the supported_cpu_types of the only pack game() builds, so the pack is chosen
    // without a choice dialog.
    GamePacketPreferenceUtil.setGpuType("Adreno");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    button = new StatefulButton(activity);
    activity.setContentView(button);
    // the button takes no click in the first 300 ms of the device's clock
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
  }

  @After
  public void tearDown() throws Exception {
    rippleApp.stop();
  }

  @Test
  public void packInstallsItsApkAndItsData() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    // Both the apk and the obb sit at the zip's top level; the test expects both under the game's
    // obb folder.
    zip.putNextEntry(new ZipEntry("com.game.apk"));
    zip.write("apk".getBytes(StandardCharsets.UTF_8));
    zip.putNextEntry(new ZipEntry("main.1.com.game.obb"));
    zip.write("obb".getBytes(StandardCharsets.UTF_8));
    zip.close();
    File pack = server.file("packs.example/adreno.zip");
    Files.write(pack.toPath(), bytes.toByteArray());

    // The declared pack size here is the zip's real length; the failing test passes 10 with no
    // file behind the URL.
    new StatefulButtonPresenter(button).bind(game(pack.length()));
    button.performClick();

    Intent install = null;
    // Up to 2000 rounds of idle(), each a looper run plus a 10 ms sleep, so at least 20 s for the
    // background download and unzip before giving up.
    for (int i = 0; i < 2000 && install == null; i++) {
      idle();
      install = shadowOf(rippleApp.app).getNextStartedActivity();
    }
    assertNotNull("no install", install);
    File obb = new File(GamePacketConstant.OBB_PATH + "com.game");
    // The install intent's data must be the extracted apk's canonical path inside OBB_PATH +
    // "com.game".
    assertEquals(new File(obb, "com.game.apk").getCanonicalPath(), install.getData().getPath());
    assertArrayEquals("obb".getBytes(StandardCharsets.UTF_8),
        Files.readAllBytes(new File(obb, "main.1.com.game.obb").toPath()));
  }

  @Test
  public void packNoServerAnswersIsTold() throws Exception {
    // Nothing is written behind packs.example/adreno.zip, so no server answers for the pack.
    new StatefulButtonPresenter(button).bind(game(10));
    button.performClick();
    for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
      idle();
    }
    assertEquals(rippleApp.app.getString(R.string.game_packet_not_available),
        ShadowToast.getTextOfLatestToast());
  }

  /**
   * Builds an APP entity "com.game" whose detail holds one apk at version 1 (its URL has no file
   * behind it) and one Adreno pack of packSize bytes.
   */
  private static Model game(long packSize) {
    ExtensionPack pack = new ExtensionPack.Builder().description("Adreno")
        .supported_cpu_types(Arrays.asList("Adreno")).size(packSize)
        .download_urls(Arrays.asList(
            new DownloadUrl.Builder().url("http://packs.example/adreno.zip").build())).build();
    ApkDetail apk = new ApkDetail.Builder()
        .download_url(new DownloadUrl.Builder().url("http://packs.example/none.apk").build())
        .version_code(1).build();
    AppDetail app = new AppDetail.Builder().package_name("com.game").title("Game")
        .apk(Collections.singletonList(apk)).extension_pack(Arrays.asList(pack)).build();
    return new Model(new Entity.Builder().id(1L).title("Game")
        .content_type(ContentTypeEnum.ContentType.APP)
        .detail(new Detail.Builder().app_detail(app).build()).build());
  }

  /**
   * Runs the due main-looper tasks, then sleeps 10 ms so background threads can progress and post
   * their next results.
   */
  private static void idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(10);
  }
}
