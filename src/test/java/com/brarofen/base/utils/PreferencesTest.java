/*
 * Checks Preferences object storage. A missing or unreadable value returns the very default passed
 * in, and a stored object is read back with its fields through a newly fetched Preferences for the
 * same id.
 */
package com.brarofen.base.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

  static class Saver {
    String playModeName = "LIST_LOOP";
    int index;
  }

  @Test
  public void storesObjectsAndFallsBackToTheDefault() {
    Preferences preferences =
        Preferences.getById(RuntimeEnvironment.getApplication(), "pref_walkman_storage");
    Saver fallback = new Saver();
    // assertSame: the default instance itself comes back, not a copy.
    assertSame(fallback, preferences.getObject("key_data", Saver.class, fallback));

    Saver saver = new Saver();
    saver.playModeName = "SHUFFLE";
    saver.index = 3;
    SharePrefSubmitor.submit(preferences.edit().putObject("key_data", saver));
    Saver read = Preferences.getById(RuntimeEnvironment.getApplication(), "pref_walkman_storage")
        .getObject("key_data", Saver.class, fallback);
    assertEquals("SHUFFLE", read.playModeName);
    assertEquals(3, read.index);

    // A string that is not valid JSON under the same key gives back the default instead of
    // throwing.
    SharePrefSubmitor.submit(preferences.edit().putString("key_data", "{not json"));
    assertSame(fallback, preferences.getObject("key_data", Saver.class, fallback));
  }
}
