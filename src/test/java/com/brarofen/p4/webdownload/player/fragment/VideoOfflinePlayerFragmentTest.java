/*
 * Drives VideoOfflinePlayerFragment under Robolectric against content that setUp prepares: a page
 * cached with its dynamic strategy, a media file recorded for that page, and ShadowMediaPlayer
 * info for the file's path. setUp ends with P4TestSupport.newProcess, after all of this is
 * written. The tests then stand in for the page's start and its script's ready message, click
 * through play and pause, watch the button's drawable, check the play offer when rules are
 * missing, and check how buffering shows on the seek bar. tearDown releases the
 * WebConsumptionManagerVideo singleton so no player carries into the next test.
 */
package com.brarofen.p4.webdownload.player.fragment;

import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarofen.p4.webdownload.P4TestSupport;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.cache.WebDownloadCacheManager;
import com.brarofen.p4.webdownload.cache.WebDownloadDatabaseHelper.StrategyColumn;
import com.brarofen.p4.webdownload.core.WebConsumptionManagerVideo;
import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.p4.webdownload.download.video.PlayExpJsRulesManager;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.controlcover.CommonVideoControllerCover;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.strategy.DynamicStrategyManager;
import com.brarofen.standin.StandInRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The offline player: a downloaded video page opens in the fragment, its script finds the video,
 * the play button plays the stored file and the player's state shows on the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOfflinePlayerFragmentTest {
  /**
   * The same URL keys the cached page, the media entry and the intent extra, so all three must
   * stay equal.
   */
  private static final String PAGE = "http://video.example/offline.html";

  @Rule public StandInRule server = new StandInRule();
  private Context context;
  private File video;

  @Before
  public void setUp() throws Exception {
    context = P4TestSupport.start();
    // Two rule bodies are served: one with an empty rules array and one with a script; the second
    // test deletes the latter.
    server.write("rules.example/hack/rules", "{\"source\":\"offline\",\"version\":\"1.0\","
        + "\"rules\":\"[]\"}");
    server.write("flv.videohub.example/hack/rules", "{\"version\":\"3\",\"rules\":\"f();\"}");
    // Downloaded before: the page, its video's place and the video (kept by the download task).
    StrategyColumn strategy =
        DynamicStrategyManager.downloadPageDynamicStrategySynchronized(context, PAGE);
    // The strategy's identity and version, obtained just above, are stored with the page and then
    // passed again for the media entry.
    WebDownloadCacheManager cache = WebDownloadCacheManager.getInstance(context);
    cache.cachePage(PAGE, strategy.identity, strategy.version, WebDownloadType.VIDEO);
    // The cache decides the media file's location from the page URL, the media URL and the
    // generated strategy; index 0 is the first media entry.
    video = cache.cacheMediaResourceAndGetCacheFile(PAGE, "http://media.example/o.mp4",
        "{\"url\":\"http://media.example/o.mp4\"}",
        DynamicStrategyManager.generateDynamicStrategy(strategy.identity, strategy.version), 0);
    // Writing bytes makes the file exist on disk as the stored download the player opens.
    Files.write(video.toPath(), new byte[] {1, 2, 3});
    // Registers a 60000 ms duration and no preparation delay for exactly this path, so the shadow
    // player can prepare the file.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
        new ShadowMediaPlayer.MediaInfo(60000, 0));
    P4TestSupport.newProcess();
  }

  @After
  public void tearDown() throws Exception {
    // Release goes through offMain, and its null result only satisfies the callable's return.
    offMain(() -> {
      WebConsumptionManagerVideo.getInstance(context).release();
      return null;
    });
  }

  @Test
  public void offlineVideoPlaysAndPausesFromTheController() throws Exception {
    Intent intent = new Intent().putExtra(PlayExpMediaInfo.INTENT_EXTRA_PAGE_URL, PAGE);
    // The page URL travels in the activity's intent, where the fragment reads it.
    Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
    activity.getFragmentManager().beginTransaction()
        .add(android.R.id.content, new VideoOfflinePlayerFragment()).commitNow();
    // The WebView is found by position as the second child of the menu layout's parent; reordering
    // those children breaks this cast.
    final WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.play_exp_menu_layout)
        .getParent()).getChildAt(1);
    // The fragment loads the page asynchronously, so the test polls until the shadow WebView
    // records that URL.
    waitFor(() -> PAGE.equals(shadowOf(page).getLastLoadedUrl()));
    // The page starts, then its script reports ready: the cover offers to play the stored video.
    shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
    ((WebViewJavascriptBridge) shadowOf(page).getJavascriptInterface("_WebViewJavascriptBridge"))
        ._handleMessageFromJs(null, null, null, null, "onready");
    // Runs the main-looper tasks posted by the bridge message before the cover's visibility is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.play_tips_layout).getVisibility());

    activity.findViewById(R.id.direct_play_button).performClick();
    // Playback counts as started once the play button exists and shows the pause drawable; the
    // null checks cover the time before the controller is attached.
    waitFor(() -> activity.findViewById(R.id.play_btn) != null
        && activity.findViewById(R.id.play_btn).getBackground() != null
        && shadowOf(activity.findViewById(R.id.play_btn).getBackground())
        .getCreatedFromResId() == R.drawable.player_pause_btn_selector);
    View play = activity.findViewById(R.id.play_btn);
    // A second click pauses, which switches the same button back to the play drawable.
    play.performClick();
    waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId()
        == R.drawable.player_play_btn_selector);
    // The controller shows the page URL from the intent as the origin.
    assertEquals(PAGE, ((TextView) activity.findViewById(R.id.play_exp_origin_url_text))
        .getText().toString());
  }

  @Test
  public void rulesThatCannotBeFetchedEndThePageInAPlayOffer() throws Exception {
    // Removing both the served rules and the local rules file leaves no source of rules.
    server.file("flv.videohub.example/hack/rules").delete();
    new File(PlayExpJsRulesManager.LOCAL_FILE_FOLDER, "playExpRules").delete();
    Intent intent = new Intent().putExtra(PlayExpMediaInfo.INTENT_EXTRA_PAGE_URL, PAGE);
    Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
    VideoOfflinePlayerFragment fragment = new VideoOfflinePlayerFragment();
    activity.getFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    // The cover's view is read through the fragment's pageLoadingCover field, so the test depends
    // on that field staying visible to it.
    View tips = fragment.pageLoadingCover.getView().findViewById(R.id.play_tips_layout);
    waitFor(() -> tips.getVisibility() == View.VISIBLE);
  }

  @Test
  public void bufferingShowsOnTheSeekBarAsAShareOfItsLength() {
    CommonVideoControllerCover cover = CommonVideoControllerCover.newInstance(
        Robolectric.buildActivity(Activity.class).setup().get());
    // 50 is a percentage: with a max of 1000 the expected secondary progress is 500, and integer
    // division keeps an odd max rounded down.
    cover.onBufferingProgress(null, null, 50);
    SeekBar seekBar = cover.findViewById(R.id.seek_bar);
    assertEquals(seekBar.getMax() / 2, seekBar.getSecondaryProgress());
  }
}
