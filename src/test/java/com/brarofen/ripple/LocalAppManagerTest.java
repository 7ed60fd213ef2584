/*
 * Installs a system package and a normal package through Robolectric's package manager, then sends
 * a package-added broadcast. It polls the app's local app manager until its snapshot holds one
 * com.example. app and LOCAL_APP_CHANGED has been posted on EventBus. The installed helper writes
 * a 1234-byte apk and registers it with a label. The find helper copies the snapshot and asserts
 * at most one match per prefix.
 */
package com.brarofen.ripple;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The installed-apps snapshot, rebuilt on the system's package broadcasts: an installed app is in
 * it, with its label and apk size; system apps are not.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAppManagerTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Collects the event types that EventBus delivers to onEventMainThread once the test registers
   * it on the default bus.
   */
  public static class Events extends ArrayList<Object> {
    public void onEventMainThread(EventBusManager.Type type) { add(type); }
  }

  private PackageInfo installed(String pn, boolean system) throws Exception {
    File apk = folder.newFile(pn + ".apk");
    // 1234 zero bytes, so the apk size read back should be 1234.
    Files.write(apk.toPath(), new byte[1234]);
    PackageInfo info = new PackageInfo();
    info.packageName = pn;
    info.versionName = "1.0";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pn;
    info.applicationInfo.sourceDir = apk.getPath();
    // This flag is the only difference between the two packages the test installs.
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    info.applicationInfo.nonLocalizedLabel = "Label of " + pn;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    return info;
  }

  private Model find(String prefix) {
    Model found = null;
    List<Model> snapshot = RippleApplication.getInstance().getLocalAppManager().getLocalAppInfo();
    // Copies the snapshot and treats null as empty, so the loop works on a fixed list.
    for (Model model : snapshot == null ? new ArrayList<Model>() : new ArrayList<Model>(snapshot)) {
      if (model.getPackageName().startsWith(prefix)) {
        // A second match for the prefix fails the test, which catches the system package showing
        // up.
        assertNull(found);
        found = model;
      }
    }
    return found;
  }

  @Test
  public void anAppInstalledLaterJoinsTheSnapshot() throws Exception {
    Events events = new Events();
    EventBus.getDefault().register(events);
    installed("com.example.system", true);
    installed("com.example.game", false);
    // The broadcast names only the game package.
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
    // Allows up to 20 s of real time, draining the main looper every 10 ms, until both the app and
    // the change event are seen.
    long deadline = System.currentTimeMillis() + 20000;
    Model app;
    while ((app = find("com.example.")) == null || !events.contains(EventBusManager.Type.LOCAL_APP_CHANGED)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) fail("no snapshot");
      Thread.sleep(10);
    }
    assertEquals("com.example.game", app.getPackageName());
    assertEquals("Label of com.example.game", app.getTitle());
    // The apk size comes from the 1234-byte file written in installed.
    assertEquals(Integer.valueOf(1234), app.getEntity().detail.app_detail.apk.get(0).bytes_);
  }
}
