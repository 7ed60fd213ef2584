/*
 * Runs the music activity under Robolectric after the shared start helper. Tapping the offline
 * button must add a second view to the parent layout, a WebView that loaded a playsong page
 * through the local proxy. The reload button, pressed first, leaves the single child alone.
 * Without a server config, the JavaScript hooks use the shipped config: they name the provider
 * from the url and wrap an Audio source through the native callback.
 */
package com.brarofen.p4.webdownload;

import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerMusic;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadMusicActivityTest {
  @Rule public StandInRule server = new StandInRule();

  @Test
  public void opensAndLoadsItsSongPageThroughTheLocalProxy() throws Exception {
    final Context context = P4TestSupport.start();
    WebDownloadMusicActivity activity = Robolectric.setupActivity(WebDownloadMusicActivity.class);
    final ViewGroup parent = activity.findViewById(R.id.parent);
    assertEquals(1, parent.getChildCount());
    activity.findViewById(R.id.offline).performClick();
    try {
      // The parent starts with one child. The second one is the WebView that the offline button's
      // work adds.
      waitFor(() -> parent.getChildCount() == 2);
      assertTrue(shadowOf((WebView) parent.getChildAt(1)).getLastLoadedUrl()
          .contains("playsong.html"));
    } finally {
      // Releases the consumption manager off the main thread so its proxy is stopped before the
      // next test starts.
      offMain(() -> {
        WebConsumptionManagerMusic.getInstance(context).getCurrentConsumptionManager().release();
        return null;
      });
    }
  }

  @Test
  public void reloadBeforeAnyPageIsOpenDoesNothing() throws Exception {
    P4TestSupport.start();
    WebDownloadMusicActivity activity = Robolectric.setupActivity(WebDownloadMusicActivity.class);
    activity.findViewById(R.id.select_src).performClick();
    // Checked right after the click, without waiting: no WebView was added.
    assertEquals(1, ((ViewGroup) activity.findViewById(R.id.parent)).getChildCount());
  }

  @Test
  public void withNoServerConfigTheMusicHooksReadTheShippedOne() throws Exception {
    P4TestSupport.start();
    // The served player script builds an Audio from src, the construct the hook is expected to
    // wrap.
    server.write("songs.example/player.js", "var a = new Audio(src);");
    Robolectric.setupActivity(WebDownloadMusicActivity.class);
    JsIntercepter hooks = JsIntercepter.getInstance();
    String provider = hooks.judgeProviderFromUrl("http://songs.example/song.html");
    assertEquals("songs", provider);
    assertTrue(hooks.getAudioJavascript().contains("onfetchsrc"));
    // Run off the main thread, as the app's callers do. The result is the served script with src
    // wrapped in NativeCallback.customAudioSource.
    String script = offMain(() -> hooks.validateTargetJavascript(
        "http://songs.example/player.js", provider, "http://songs.example/song.html", null));
    assertEquals("var a = new Audio(NativeCallback.customAudioSource(src));", script);
  }
}
