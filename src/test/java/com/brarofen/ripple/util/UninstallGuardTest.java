package com.brarofen.ripple.util;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The uninstall guard opens the survey once the app's data folder is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallGuardTest {

  @Test
  public void deletingTheDataFolderOpensTheSurvey() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // One watch per process: this test's app gets its own, on its own data folder.
    ReflectionHelpers.setStaticField(UninstallGuardUtils.class, "watching", false);
    UninstallGuardUtils.startWatch(app, app.getPackageName(), "http://survey.example/s?ext=x");
    File dataDir = new File(app.getApplicationInfo().dataDir);
    long deadline = System.currentTimeMillis() + 20000;
    Intent started;
    // The app's start may watch too and open the app's own survey.
    while ((started = shadowOf(app).getNextStartedActivity()) == null
        || !"http://survey.example/s?ext=x".equals(started.getDataString())) {
      if (System.currentTimeMillis() > deadline) fail("no survey");
      // The app's start may still be writing into the folder: it is deleted until it is gone.
      if (dataDir.exists()) {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
          files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (java.io.UncheckedIOException e) {
          // a file went while the folder was walked: the next round deletes the rest
        }
      }
      Thread.sleep(20);
    }
    assertEquals(Intent.ACTION_VIEW, started.getAction());
  }
}
