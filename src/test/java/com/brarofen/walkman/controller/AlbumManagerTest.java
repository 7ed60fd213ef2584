/*
 * Drives AlbumManager directly under Robolectric with a four-song album. Random mode must give
 * four distinct songs and then step back through them in reverse. A refilled shuffle must differ
 * from the pass before it. Play mode, album and index must survive into a second manager on the
 * same application, which then keeps its current song through a removal and an update.
 */
package com.brarofen.walkman.controller;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.walkman.WalkmanFixture;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The play queue's rules: a random pass plays every song once and previous walks it back, the
 * queue is kept across starts, and removing or updating songs keeps the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {

  private final Album album = WalkmanFixture.album("queue", 10, 20, 30, 40);
  private AlbumManager manager;

  @Before
  public void setUp() {
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    // The queue and play mode are saved across managers, as the restart test shows, so clearing
    // before and after keeps one test's saved queue out of the next.
    WalkmanFixture.clearPreferences();
    manager = new AlbumManager(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    WalkmanFixture.clearPreferences();
  }

  @Test
  public void aRandomPassPlaysEverySongOnceAndPreviousWalksItBack() {
    manager.setPlayMode(PlayMode.RANDOM);
    manager.setAlbum(album);
    List<Song> played = new ArrayList<Song>();
    played.add(manager.getCurrentSong());
    for (int i = 1; i < 4; i++) {
      played.add(manager.moveToNext());
    }
    // Four plays giving four distinct songs means no song came twice in the pass.
    assertEquals(4, new HashSet<Song>(played).size());
    for (int i = 2; i >= 0; i--) {
      // Previous returns songs 2, 1 and 0 of the played list in that order, undoing the pass.
      assertEquals(played.get(i), manager.moveToPrevious());
    }
  }

  @Test
  public void aRandomPassPlayedToItsEndIsNotReplayedWhenTheShuffleIsRefilled() {
    manager.setPlayMode(PlayMode.RANDOM);
    manager.setAlbum(WalkmanFixture.album("long", new int[12]));
    List<Song> played = new ArrayList<Song>();
    played.add(manager.getCurrentSong());
    // 35 moves after the first song make 36 plays, three full passes of the twelve songs; the
    // second and third passes are compared.
    for (int i = 1; i < 36; i++) {
      played.add(manager.moveToNextOnComplete());
    }
    assertNotEquals(played.subList(12, 24), played.subList(24, 36));
  }

  @Test
  public void theQueueIsKeptAndRemovingOrUpdatingKeepsTheCurrentSong() {
    manager.setAlbum(album);
    manager.setPlayMode(PlayMode.LIST);
    manager.setCurrentIndex(2);
    // A second manager on the same application reads the saved mode, album and index 2.
    AlbumManager restarted = new AlbumManager(RuntimeEnvironment.getApplication());
    assertEquals(PlayMode.LIST, restarted.getPlayMode());
    assertEquals("queue song 3", restarted.getCurrentSong().songBase.name);

    restarted.removeSongAt(0);
    // Removing index 0, ahead of the current song, still leaves song 3 current.
    assertEquals("queue song 3", restarted.getCurrentSong().songBase.name);
    Song renamed = WalkmanFixture.song("102", "renamed", 30);
    restarted.updateSong(renamed);
    assertEquals(renamed, restarted.getCurrentSong());
    // Three songs remain, so the update replaced a song rather than adding one.
    assertEquals(3, restarted.getAlbum().songs.size());
  }
}
