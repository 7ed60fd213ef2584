package com.brarofen.walkman.core;

import android.webkit.WebView;

import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.walkman.WalkmanFixture;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.controller.WalkmanConfig;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSource;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.WebViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Songs of web pages: the page opens in the player's web view and its script names the audio the
 * media player plays. The remote config (from the stand-in server) sets how long a page may take
 * and which pages are not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSongTest {

  private static final String AUDIO = "http://audio.example/1.mp3";

  @Rule public StandInRule server = new StandInRule();
  private WalkmanFixture walkman;

  @Before
  public void setUp() throws Exception {
    // Registers a 200000 ms song with no preparation delay for the audio URL, so the media player
    // can prepare it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO),
        new ShadowMediaPlayer.MediaInfo(200000, 0));
  }

  @After
  public void tearDown() throws Exception {
    walkman.close();
  }

  /**
   * Each page becomes a song whose id is its index, with a WEB source for that page.
   */
  private static Album webAlbum(String... pages) {
    Album album = WalkmanFixture.album("web");
    for (String page : pages) {
      album.songs.add(WalkmanFixture.song(String.valueOf(album.songs.size()), page, 200,
          new SongSource(SongSourceType.WEB, page, page, null, "qq")));
    }
    return album;
  }

  @Test
  public void aPagesAudioPlaysAndAPageThatDoesNotAnswerFails() throws Exception {
    // The fixture is built inside each test, after any config that test writes.
    walkman = new WalkmanFixture();
    Album album = webAlbum("http://pages.example/late");
    // A plain media song follows the page, so the failed page has a song to move on to.
    album.songs.add(WalkmanFixture.album("media", 100).songs.get(0));
    walkman.playAlbum(album, PlayMode.LIST_LOOP);
    walkman.play(60);
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE web", "PREPARING 0", "PREPARE_FAIL 0",
        "PREPARING 1", "PLAY_START 1"), walkman.observer.take());

    walkman.binder.playAlbum(webAlbum("http://pages.example/song"), 0);
    walkman.idle();
    WebView webView = WebViewManager.getInstance().getWebViewSuit().getWebView();
    assertEquals("http://pages.example/song", shadowOf(webView).getLastLoadedUrl());
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://pages.example/song");
    // the page's script answers the player's "load" with the audio it holds
    Matcher callback = Pattern.compile("java_cb_\\d+").matcher(shadowOf(webView).getLastLoadedUrl());
    assertTrue(callback.find());
    ((WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge"))
        ._handleMessageFromJs(null, callback.group(),
            "{\"source\":\"qq\",\"musics\":[{\"url\":\"" + AUDIO + "\"}]}", null, null);
    walkman.idle();
    walkman.idle();
    assertEquals(Arrays.asList("ALBUM_CHANGE web", "PREPARING 0", "PLAY_START 0"),
        walkman.observer.take());
    // The current track keeps the page's URL, not the audio URL the page gave.
    assertEquals("http://pages.example/song", walkman.binder.getDataControl().getCurrentTrack().uri);
  }

  @Test
  public void theRemoteConfigSetsTheReadyTimeoutAndTheBlackList() throws Exception {
    server.write("music.example/api/v1/walkmanCf",
        "{\"version\":3,\"hack\":\"{\\\"onReadyTimeOut\\\":5000,"
        + "\\\"blackList\\\":[{\\\"pattern\\\":\\\"blocked\\\\\\\\.example\\\"}]}\"}");
    walkman = new WalkmanFixture();
    // The config arrives in the background, so the version is polled up to 100 times with 50 ms
    // between, about five seconds.
    for (int i = 0; i < 100 && WalkmanConfig.getWalkmanConfigVersion() != 3; i++) {
      Thread.sleep(50);
    }
    assertEquals(3, WalkmanConfig.getWalkmanConfigVersion());
    assertEquals(5000, WalkmanConfig.getOnReadyTimeout());

    walkman.playAlbum(webAlbum("http://blocked.example/song"), PlayMode.LIST_LOOP);
    // The blocked page fails to prepare, and with no other song in the album the service stops.
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE web", "PREPARING 0", "PREPARE_FAIL 0",
        "STOP 0"), walkman.observer.take());
  }

  @Test
  public void aBlackListPatternThatIsNoRegexLeavesTheOthersBlocking() throws Exception {
    server.write("music.example/api/v1/walkmanCf",
        "{\"version\":4,\"hack\":\"{\\\"blackList\\\":[{\\\"pattern\\\":\\\"(\\\"},"
        + "{\\\"pattern\\\":\\\"blocked\\\\\\\\.example\\\"}]}\"}");
    walkman = new WalkmanFixture();
    StandInRule.waitFor(() -> WalkmanConfig.getWalkmanConfigVersion() == 4);

    walkman.playAlbum(webAlbum("http://blocked.example/song"), PlayMode.LIST_LOOP);
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE web", "PREPARING 0", "PREPARE_FAIL 0",
        "STOP 0"), walkman.observer.take());
  }
}
