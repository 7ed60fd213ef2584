/*
 * Checks that UDIDUtil hands out one id of 32 lowercase hex digits and keeps it. The static cache
 * field is cleared by reflection to act as a fresh process, after which the id must come back from
 * SharedSettings.
 */
package com.brarofen.udid;

import android.content.Context;
import android.os.Environment;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.shared_storage.SharedSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UDIDUtilTest {

  @Before
  public void setUp() {
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @Test
  public void givesOneIdThatOutlivesTheProcess() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The app's start already asked for the id, before the test mounted the storage it is kept on.
    Field cached = UDIDUtil.class.getDeclaredField("udid");
    cached.setAccessible(true);
    // The field is static (it is set on null), so clearing it makes getUDID work the id out again
    // instead of returning its cached copy.
    cached.set(null, null);
    String udid = UDIDUtil.getUDID(context);
    assertTrue(udid, udid.matches("[0-9a-f]{32}"));
    assertEquals(udid, UDIDUtil.getUDID(context));

    // A new process knows only what was stored.
    cached.set(null, null);
    // The copy stored under the "udid" setting must equal the id that was handed out.
    assertEquals(udid, SharedSettings.getInstance().getSetting("udid", ""));
    assertEquals(udid, UDIDUtil.getUDID(context));
  }
}
