/*
 * Switches the shadowed external storage state and checks StorageManager's answers. While mounted,
 * it reports the main directory first in a list without duplicates; once unmounted, it reports not
 * mounted and a null directory.
 */
package com.brarofen.base.storage;

import android.os.Environment;

import com.brarofen.base.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

  @Test
  public void reportsExternalStorageOnlyWhileMounted() {
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    StorageManager storage = StorageManager.getInstance();

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertTrue(storage.isStorageMounted());
    String main = storage.getExternalStorageDirectory();
    List<String> all = storage.getExternalStorageDirectories();
    assertEquals(main, all.get(0));
    assertEquals(all.size(), new java.util.HashSet<String>(all).size());

    // The same StorageManager is asked after the state changes, so its answers follow the current
    // state rather than one read when it was created.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    assertFalse(storage.isStorageMounted());
    assertNull(storage.getExternalStorageDirectory());
  }
}
