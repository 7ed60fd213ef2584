package com.brarofen.ripple.view.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.util.ViewUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The detail page's video: play prepares the pooled player, and the video starts once the
 * surface and the media are ready; play again pauses, and another video's player replaces it.
 * A feed video on a mobile network waits for the user's yes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {
  private static final String VIDEO = "http://media.example/v.mp4";

  private Activity activity;

  @Before
  public void setUp() throws Exception {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private VideoPlayView videoView() {
    VideoPlayView view = (VideoPlayView) ViewUtils.inflate(activity, R.layout.rip_view_video_texture2);
    activity.setContentView(view);
    view.setUrl(VIDEO);
    // A click within 300 ms of the last counts for none.
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    return view;
  }

  @Test
  public void playStartsOnceTheSurfaceAndTheMediaAreReady() {
    VideoPlayView view = videoView();
    new DetailMediaController(view);
    view.findViewById(R.id.play).performClick();
    assertTrue(view.isPlaying());
    assertEquals(View.VISIBLE, view.findViewById(R.id.mask).getVisibility());

    TextureView surface = (TextureView) view.getChildAt(0);
    surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(view.mediaPlayer.isPlaying());
    assertEquals(View.GONE, view.findViewById(R.id.mask).getVisibility());

    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    view.findViewById(R.id.play).performClick();
    assertFalse(view.isPlaying());
    assertEquals(View.VISIBLE, view.findViewById(R.id.mask).getVisibility());

    // One player at a time: another video's releases this one.
    RippleApplication.getInstance().getMediaPlayerPool().take("http://media.example/w.mp4");
    assertFalse(view.mediaPlayer.isInPlaybackState());
  }

  @Test
  public void aFeedVideoOnAMobileNetworkPlaysOnceTheUserAgrees() {
    ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    VideoPlayView view = videoView();
    new BoxMediaController(view, null, null);
    view.performClick();
    assertFalse(view.isPlaying());

    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(view.isPlaying());
  }
}
