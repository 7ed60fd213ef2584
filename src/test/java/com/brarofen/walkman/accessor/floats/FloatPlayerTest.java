/*
 * Builds the floating panel and bubble views directly on the application context and feeds them
 * one 200-second song. It then reads back texts, drawables, window views and click callbacks. The
 * panel test drives bindSong, updateProgress and updatePlayButton, then clicks four controls in a
 * fixed order. The bubble test attaches to the window manager and counts its views while the song
 * info shows and after four seconds of looper time.
 */
package com.brarofen.walkman.accessor.floats;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.WalkmanFixture;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.walkman.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating player: its panel shows the song and hands its controls on; its bubble shows the
 * song's info beside it for a while and takes a tap as a click.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {

  private Context context;
  /**
   * The song runs 200 seconds, which the panel shows as a duration of 3:20.
   */
  private final Song song = WalkmanFixture.song("7", "float song", 200);

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    GlobalConfig.setAppContext(context);
  }

  @Test
  public void panelShowsTheSongAndHandsOnItsControls() {
    WalkmanFloatWindowView panel = WalkmanFloatWindowView.newInstance(context);
    final List<String> clicks = new ArrayList<String>();
    panel.setListener(new WalkmanFloatWindowView.PlayerListener() {
      @Override public void onPlayPauseClick() { clicks.add("play"); }
      @Override public void onNextClick() { clicks.add("next"); }
      @Override public void onPreviousClick() { clicks.add("previous"); }
      @Override public void onCoverClick() { clicks.add("cover"); }
      @Override public void onProgressChanged(int progress) { clicks.add("seek " + progress); }
    });
    panel.bindSong(song);
    // 65 seconds of progress show as 1:05 (one minute, five seconds).
    panel.updateProgress(65);
    panel.updatePlayButton(State.PLAYING);
    assertEquals("float song", text(panel, R.id.walkman_song_title_text));
    assertEquals("singer", text(panel, R.id.walkman_song_author_text));
    assertEquals("1:05", text(panel, R.id.walkman_progress_text));
    assertEquals("3:20", text(panel, R.id.walkman_duration_text));
    // While PLAYING, the play button shows the pause drawable.
    assertEquals(R.drawable.ic_walkman_pause_style, shadowOf(
        ((ImageView) panel.findViewById(R.id.walkman_play_btn)).getDrawable()).getCreatedFromResId());

    // The controls are clicked in this order, so the recorded list must match it. The seek
    // callback is not driven here.
    for (int id : new int[] {R.id.walkman_play_btn, R.id.walkman_next_btn,
        R.id.walkman_previous_btn, R.id.walkman_cover_iv}) {
      panel.findViewById(id).performClick();
    }
    assertEquals(Arrays.asList("play", "next", "previous", "cover"), clicks);
  }

  @Test
  public void bubbleShowsTheSongInfoForAWhileAndTakesATap() {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    WalkmanFloatPointView bubble = WalkmanFloatPointView.newInstance(context);
    final List<View> clicked = new ArrayList<View>();
    bubble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { clicked.add(v); }
    });
    bubble.attachToWindow();
    // In PLAYING, the bubble's content image is an animation that must be running.
    bubble.updateState(State.PLAYING);
    assertTrue(((AnimationDrawable) ((ImageView) bubble.findViewById(
        R.id.walkman_float_point_content_iv)).getDrawable()).isRunning());

    bubble.showSongInfo(song, new Track(false, "", "qq", 200, SongSourceType.MEDIA, ""));
    // The song info goes into the window as a second view beside the bubble.
    assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    // Four seconds of main looper time remove it, leaving the bubble alone.
    shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
    assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());

    long now = SystemClock.uptimeMillis();
    // A down and an up at the same time and point count as a tap, which reaches the click listener
    // once with the bubble as its view.
    bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    assertEquals(Arrays.<View>asList(bubble), clicked);
  }

  private static String text(View parent, int id) {
    // Reads the text of the child with this id; the cast assumes the child is a TextView.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }
}
