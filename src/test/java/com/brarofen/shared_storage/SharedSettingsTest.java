/*
 * Tests the SharedSettings singleton, which stores string and boolean settings and returns a
 * default for any absent key. With external storage mounted, the settings land in a
 * shared_settings file under StorageUtil's external config directory and read back after updates.
 * With storage removed, a set value still reads back.
 */
package com.brarofen.shared_storage;

import android.os.Environment;

import com.brarofen.base.config.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedSettingsTest {

  @Before
  public void setUp() {
    // GlobalConfig receives the application context before SharedSettings.getInstance is used.
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
  }

  @Test
  public void storesInTheExternalConfigDirectoryAndReadsBack() {
    // The storage state is set before getInstance is called in this test.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    SharedSettings settings = SharedSettings.getInstance();
    // The value holds =, : and a non-ASCII é, which must come back unchanged.
    settings.setSetting("first_channel", "store=a:b \u00e9");
    settings.setSetting("wifi_auto_connect", true);

    assertEquals("store=a:b \u00e9", settings.getSetting("first_channel", ""));
    assertTrue(settings.getSetting("wifi_auto_connect", false));
    // A key that was never set returns the given default.
    assertEquals("none", settings.getSetting("absent", "none"));
    assertTrue(new File(StorageUtil.getExternalConfigDirectory(), "shared_settings").isFile());

    // Rewriting one key leaves the other, with its é, unchanged.
    settings.setSetting("wifi_auto_connect", false);
    assertFalse(settings.getSetting("wifi_auto_connect", true));
    assertEquals("store=a:b \u00e9", settings.getSetting("first_channel", ""));
  }

  @Test
  public void keepsSettingsWithoutExternalStorage() {
    // Even with external storage removed, a value set through getInstance reads back the same.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    SharedSettings.getInstance().setSetting("auto_install", true);
    assertTrue(SharedSettings.getInstance().getSetting("auto_install", false));
  }
}
