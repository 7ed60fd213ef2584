/*
 * Opens WalkmanActivity on an album, with the fixture's service behind bindService, then reads the
 * title, the playlist drawer and the like button as the service's work runs. LikeManager keeps the
 * client's likes as an in-process stub set on the service through its binder. The test checks that
 * clicking the like button changes both the stub and the button's drawable. Each UI step is
 * followed by idling the fixture's player and main loopers, where the service does its work.
 */
package com.brarofen.walkman.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.WalkmanFixture;
import com.brarofen.walkman.aidl.ILikeManager;
import com.brarofen.walkman.aidl.ISongLikeListener;
import com.brarofen.walkman.core.WalkmanService;
import com.brarofen.walkman.model.Album;
import com.brarofen.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen opened on an album: it binds the service, which plays the song asked for, and
 * its playlist drawer and like button work through the service and the client's like manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkmanActivityTest {

  @Rule public StandInRule server = new StandInRule();

  private WalkmanFixture walkman;

  /** The liked songs of a client of the service. */
  static class LikeManager extends ILikeManager.Stub {
    /**
     * Holds the song ids liked so far and the listeners told of every change.
     */
    final Set<Long> liked = new HashSet<Long>();
    final List<ISongLikeListener> listeners = new ArrayList<ISongLikeListener>();

    /**
     * Returns the stub itself, so calls through the binder reach this object in the same process.
     */
    @Override public android.os.IBinder asBinder() { return this; }
    @Override public boolean isLiked(long songId) { return liked.contains(songId); }
    @Override public void registerListener(ISongLikeListener listener) { listeners.add(listener); }

    @Override public void like(long songId) throws android.os.RemoteException {
      liked.add(songId);
      // Every registered listener hears of a like; unlike tells them through onLikeRemoved
      // instead.
      for (ISongLikeListener listener : listeners) listener.onLikeChanged(songId);
    }

    @Override public void unlike(long songId) throws android.os.RemoteException {
      liked.remove(songId);
      for (ISongLikeListener listener : listeners) listener.onLikeRemoved(songId);
    }
  }

  @Before
  public void setUp() throws Exception {
    walkman = new WalkmanFixture();
    Application app = RuntimeEnvironment.getApplication();
    Intent bind = new Intent(app, WalkmanService.class);
    // Any bindService with this intent connects to the fixture's binder, so the activity talks to
    // the service the fixture built.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName(app, WalkmanService.class), walkman.binder.asBinder());
  }

  @After
  public void tearDown() throws Exception {
    // Destroys the service and clears the walkman preferences, which outlive a test.
    walkman.close();
  }

  @Test
  public void opensOnTheAlbumWithItsPlaylistAndLikesTheSong() throws Exception {
    LikeManager likes = new LikeManager();
    walkman.binder.setLikeManager(likes);
    // Two songs of 200 and 300 seconds, keyed 100 and 101 and titled drawer song 1 and drawer song
    // 2.
    Album album = WalkmanFixture.album("drawer", 200, 300);
    // Position 1 asks for the second song, drawer song 2.
    WalkmanActivity activity = Robolectric.buildActivity(WalkmanActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), WalkmanActivity.class)
            .putExtra("extra_key_album", (java.io.Serializable) album).putExtra("extra_key_position", 1))
        .setup().get();
    walkman.idle();
    // Each idle runs the player looper before the main one, so work the main pass queues for the
    // player thread needs a second call.
    walkman.idle();
    TextView title = (TextView) activity.findViewById(R.id.walkman_song_title_text);
    assertEquals("drawer song 2", title.getText().toString());
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));

    activity.findViewById(R.id.walkman_playlist_btn).performClick();
    View playlist = activity.findViewById(R.id.walkman_playlist);
    drawer.openDrawer(playlist, false);
    ListView list = (ListView) playlist.findViewById(R.id.walkman_play_list_view);
    // The adapter has three rows for the two songs, and row 1 shows the first song.
    assertEquals(3, list.getAdapter().getCount());
    View row = list.getAdapter().getView(1, null, list);
    assertEquals("drawer song 1",
        ((TextView) row.findViewById(R.id.walkman_song_title_text)).getText().toString());
    // Clicking row 1 switches playback to that song, and the title follows after idling.
    list.performItemClick(row, 1, 0);
    walkman.idle();
    walkman.idle();
    assertEquals("drawer song 1", title.getText().toString());

    ImageView like = (ImageView) activity.findViewById(R.id.walkman_like_btn);
    like.performClick();
    walkman.idle();
    // The first song's key is 100, and 100 is what the like manager now holds, while the button
    // shows the pressed drawable.
    assertTrue(likes.isLiked(100));
    assertEquals(R.drawable.walkman_btn_like_pressed, shadowOf(like.getDrawable()).getCreatedFromResId());
    like.performClick();
    walkman.idle();
    // A second click unlikes the song, and the button returns to its normal drawable.
    assertTrue(!likes.isLiked(100));
    assertEquals(R.drawable.walkman_like_button, shadowOf(like.getDrawable()).getCreatedFromResId());
  }
}
