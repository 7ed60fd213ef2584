/*
 * Checks ClientConfigFetcher against a served config response. The test stores a key of its own,
 * serves a config whose single key has surrounding spaces, triggers scheduleCheck, and polls the
 * ConfigPref until the looked-up key holds "true". It then expects the earlier key to be gone.
 */
package com.brarofen.ripple.service;

import android.os.Looper;

import com.brarofen.api.proto.ClientConfigResponse;
import com.brarofen.api.proto.MapFieldEntry;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.preference.ConfigPref;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client config the server gives replaces the stored one, its keys trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientConfigFetcherTest {

  @Rule public StandInRule server = new StandInRule();
  private File config;

  @Before
  public void setUp() throws Exception {
    // The file behind the config path; the test writes its response here before fetching.
    config = server.file("api.example/api/v1/config/client.proto");
  }

  /**
   * Calls scheduleCheck, then polls pref.getValue(key) with looper idles for up to 20 s. It
   * returns as soon as the value equals expected and otherwise fails, naming the key and value.
   * Calling expected.equals keeps an absent key, read as null, from throwing.
   */
  private void fetch(ConfigPref pref, String key, String expected) throws Exception {
    new ClientConfigFetcher().scheduleCheck(RuntimeEnvironment.getApplication(), null);
    long deadline = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      if (expected.equals(pref.getValue(key))) return;
      Thread.sleep(10);
    }
    fail("no " + key + "=" + expected);
  }

  @Test
  public void theServersConfigReplacesTheStoredOne() throws Exception {
    ConfigPref pref = RippleApplication.getInstance().getConfigPref();
    // "OLD" is not in the served config, so a null value afterwards shows that the stored config
    // was replaced rather than merged.
    pref.setValue("OLD", "1");
    // The key is served with a space on each side, and the poll looks it up through
    // ConfigPref.ALLOW_INSTAGRAM_LOGIN.
    Files.write(config.toPath(), new ClientConfigResponse.Builder().config(Arrays.asList(
        new MapFieldEntry.Builder().key(" ALLOW_INSTAGRAM_LOGIN ").value("true").build()))
        .build().toByteArray());
    fetch(pref, ConfigPref.ALLOW_INSTAGRAM_LOGIN, "true");
    assertNull(pref.getValue("OLD"));
  }
}
