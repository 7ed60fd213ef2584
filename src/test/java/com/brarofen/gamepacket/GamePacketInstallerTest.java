/*
 * Exercises GamePacketInstaller on its own, with pack zips written where the StandInRule server
 * answers for packs.example. selectPack picks a pack, either by the stored GPU type or, when none
 * is set, through GamePacketAlertDialog. It reports the result through the callback, which records
 * into selected. installPack unzips a pack and reports to registered listeners, whose results the
 * tests record in small arrays. await polls any such array, running the main looper between
 * checks, until its first slot is filled.
 */
package com.brarofen.gamepacket;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.ExtensionPack;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePacketInstallerTest {

  @Rule public StandInRule server = new StandInRule();

  private Activity activity;
  private GamePacketInstaller installer;
  /**
   * Slot 0 gets the chosen pack on success or the failure text on failure, slot 1 the download
   * URL; await watches slot 0, so either outcome ends the wait.
   */
  private final Object[] selected = new Object[2];

  private final GamePacketInstaller.PacketSelectCallback callback =
      new GamePacketInstaller.PacketSelectCallback() {
        public void onSuccess(ExtensionPack pack, DownloadUrl downloadUrl) {
          selected[0] = pack;
          selected[1] = downloadUrl;
        }

        public void onFailed(String info) {
          selected[0] = info;
        }
      };

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    GlobalConfig.setAppContext(activity);
    ShadowStatFs.registerStats(GamePacketConstant.ROOT_DIR, 100000, 100000, 100000);
    installer = new GamePacketInstaller(activity);
  }

  private File pack(String name) throws Exception {
    File zip = server.file("packs.example/" + name);
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    // An entry under the "data/" prefix that installPack is given, whose body names the zip so the
    // test can tell which pack was unzipped.
    out.putNextEntry(new ZipEntry("data/Android/obb/com.game/main.1.com.game.obb"));
    out.write("obb of ".concat(name).getBytes(StandardCharsets.UTF_8));
    out.putNextEntry(new ZipEntry("com.game.apk"));
    out.write("apk".getBytes(StandardCharsets.UTF_8));
    // An empty entry that is neither under the prefix nor an apk; the first test expects it not to
    // be extracted.
    out.putNextEntry(new ZipEntry("readme.txt"));
    out.close();
    return zip;
  }

  private static ExtensionPack extensionPack(String gpu, String url, long size) {
    // The description's first line is the GPU name, and supported_cpu_types holds that same name,
    // which the tests set with setGpuType.
    return new ExtensionPack.Builder().description(gpu + "\nfor " + gpu + " GPUs")
        .supported_cpu_types(Arrays.asList(gpu)).size(size)
        .download_urls(Arrays.asList(new DownloadUrl.Builder().url(url).build())).build();
  }

  private AppDetail game(long size) {
    // Mali comes first and Adreno second; the dialog test clicks row 0 and expects the Mali URL.
    return new AppDetail.Builder().package_name("com.game").extension_pack(Arrays.asList(
        extensionPack("Mali", "http://packs.example/mali.zip", size),
        extensionPack("Adreno", "http://packs.example/adreno.zip", size))).build();
  }

  private void await(Object[] slot) throws Exception {
    // Up to 500 rounds of 20 ms, about 10 s, running main-looper tasks between checks.
    for (int i = 0; i < 500 && slot[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    if (slot[0] == null) {
      fail("nothing came");
    }
  }

  @Test
  public void packOfTheDevicesGpuIsChosenAndUnzipped() throws Exception {
    File zip = pack("adreno.zip");
    // Both packs exist on the server, so choosing Adreno comes from the GPU setting and not from
    // which URL answers.
    pack("mali.zip");
    GamePacketPreferenceUtil.setGpuType("Adreno");
    installer.selectPack(activity, game(zip.length()), callback);
    await(selected);
    assertEquals("http://packs.example/adreno.zip", ((DownloadUrl) selected[1]).url);
    // Selection alone already marks the package as downloading, before installPack runs.
    assertEquals(GamePacketInstaller.InstallStatus.DOWNLOADING, installer.getInstallStatus("com.game"));

    final String[] apk = new String[1];
    installer.registerInstallListener(new GamePacketInstaller.PacketInstallListener() {
      public void onInstallProgressChanged(String token, int progress) {
      }

      public void onInstallStatusChanged(String token, GamePacketInstaller.InstallStatus status) {
      }

      public void onInstallApk(String token, String apkPath) {
        apk[0] = apkPath;
      }
    });
    // The asserts expect "data/" dropped from entry names and the rest placed under ROOT_DIR:
    // data/Android/obb/com.game/main.1.com.game.obb lands at
    // ROOT_DIR/Android/obb/com.game/main.1.com.game.obb, and the apk lands at
    // ROOT_DIR/com.game.apk.
    installer.installPack("com.game", zip.getPath(), "data/", "/mnt/sdcard/");
    await(apk);
    File root = new File(GamePacketConstant.ROOT_DIR);
    assertEquals(new File(root, "com.game.apk").getCanonicalPath(), apk[0]);
    assertArrayEquals("obb of adreno.zip".getBytes(StandardCharsets.UTF_8),
        Files.readAllBytes(new File(root, "Android/obb/com.game/main.1.com.game.obb").toPath()));
    assertTrue(!new File(root, "readme.txt").exists());
  }

  @Test
  public void aPackThatCannotBeUnzippedEndsFailed() throws Exception {
    File zip = server.file("packs.example/broken.zip");
    // Bytes with no zip structure, so unzipping fails and the listener should see FAILED for the
    // token com.game.
    Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
    final Object[] failed = new Object[1];
    installer.registerInstallListener(new GamePacketInstaller.PacketInstallListener() {
      public void onInstallProgressChanged(String token, int progress) {
      }

      public void onInstallStatusChanged(String token, GamePacketInstaller.InstallStatus status) {
        if (status == GamePacketInstaller.InstallStatus.FAILED) {
          failed[0] = token;
        }
      }

      public void onInstallApk(String token, String apkPath) {
      }
    });
    installer.installPack("com.game", zip.getPath(), "data/", "/mnt/sdcard/");
    await(failed);
    assertEquals(GamePacketInstaller.InstallStatus.FAILED, installer.getInstallStatus("com.game"));
  }

  @Test
  public void withoutAKnownGpuTheUserPicksFromTheDialog() throws Exception {
    File zip = pack("mali.zip");
    // No setGpuType here, so the installer is expected to show the dialog rather than choose a
    // pack itself.
    installer.selectPack(activity, game(zip.length()), callback);
    shadowOf(Looper.getMainLooper()).idle();
    GamePacketAlertDialog dialog = (GamePacketAlertDialog) ShadowDialog.getLatestDialog();
    ListView list = (ListView) dialog.findViewById(R.id.extension_listview);
    // Clicks the list row at index 0, the Mali pack, before confirming with the positive button.
    list.getAdapter().getView(0, null, list).performClick();
    ((Button) dialog.findViewById(R.id.dialog_positiveButton)).performClick();
    await(selected);
    assertEquals("http://packs.example/mali.zip", ((DownloadUrl) selected[1]).url);
  }

  @Test
  public void packWithNoAnsweringUrlFails() throws Exception {
    GamePacketPreferenceUtil.setGpuType("Adreno");
    // Size 10 and no file behind either URL, so no URL answers and the callback's failure text
    // arrives.
    installer.selectPack(activity, game(10), callback);
    await(selected);
    assertEquals(activity.getString(R.string.game_packet_not_available), selected[0]);
    // One more main-looper run before the status is read; the test expects FAILED by then.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(GamePacketInstaller.InstallStatus.FAILED, installer.getInstallStatus("com.game"));
  }
}
