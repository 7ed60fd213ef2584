package com.brarofen.walkman.controller;

import android.content.Context;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.Preferences;
import com.brarofen.base.utils.SharePrefSubmitor;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSource;
import com.brarofen.walkman.model.SongSourceType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.AppComponents;
import app.SongQueue;

/**
 * Play queue over one album's songs, with list, list-loop and random modes; only album, index and
 * play mode are persisted, so the shuffle order is rebuilt on each start.
 */
public class AlbumManager implements SongQueue {

  private Context context;
  private Preferences preferences;

  //saver
  class AlbumManagerSaver implements Serializable {

    private static final long serialVersionUID = 669817284018637931L;
    public Album album = null;
    public int index = 0;
    public String playModeName = PlayMode.LIST_LOOP.name();

    private AlbumManagerSaver() {}
  }

  private AlbumManagerSaver saver;

  public AlbumManager(Context context) {
    this.context = context;
    // The saved state lives under "key_data"; a fresh saver gives LIST_LOOP, no album and index 0.
    preferences = Preferences.getById(context, "pref_walkman_storage");
    saver = preferences.getObject("key_data", AlbumManagerSaver.class,
        new AlbumManagerSaver());
    restoreState(saver);
  }

  private void restoreState(AlbumManagerSaver saver) {
    // only restore play mode and album and index
    playMode = PlayMode.valueOf(saver.playModeName);
    album = saver.album;
    if (album != null) {
      songs = album.songs;
      index = saver.index;
      // The restored current song is pinned to the start of the middle shuffle pass, so random
      // play carries on from it.
      if (playMode == PlayMode.RANDOM) {
        generateRandomOrder(index);
      }
    }
  }

  private PlayMode playMode;

  private Set<Integer> markedIndexes = new HashSet<Integer>();
  // songs and index
  private List<Song> songs;
  private int index;
  // random mode related variables
  private List<Integer> shuffleOrder;
  private int randomIndex;
  //album related
  private Album album;


  public synchronized Song getCurrentSong() {
    if (songs == null) {
      return null;
    }
    // Assumes index is within songs; an album emptied by removeSong would throw here.
    return songs.get(index);
  }

  public synchronized String getConsumptionPageUrl() {
    return album.consumptionPageUrl;
  }

  /**
   * @return next Song to play, according to the play mode, return null if MODE_LIST and currently
   *         is the last song
   */
  public synchronized Song moveToNextOnComplete() {
    // special process for list mode
    if (playMode == PlayMode.LIST && index == songs.size() - 1) {
      // In LIST mode, finishing the last song rewinds to 0 but returns null so playback stops.
      index = 0;
      saveState();
      return null;
    }
    // list mode uses a simple +1 mode
    if (playMode == PlayMode.LIST) {
      index++;
    }
    // list loop uses a simple +1 mod songs.size()
    else if (playMode == PlayMode.LIST_LOOP) {
      index = (index + 1) % songs.size();
    }
    // random mode uses a simple mod shuffleOrder.size()
    else if (playMode == PlayMode.RANDOM) {
      // dynamically adding more random index if applicable
      if (randomIndex == shuffleOrder.size() - 1) {
        // refill the rear random orders
        rotateRandomOrder(true);
        randomIndex = songs.size() - 1;
      }
      // With 3 passes of n songs, e.g. n=4 gives 12 slots and randomIndex runs 0..11; rotation
      // keeps the cursor from reaching the end.
      randomIndex = (randomIndex + 1) % shuffleOrder.size();
      index = shuffleOrder.get(randomIndex);
    }

    saveState();
    return songs.get(index);
  }



  // moves on to the next song that has a readable local source, returns null if none is found
  public synchronized Song nextPlayableSong() {
    // Starts from the song after the current one and stops after one full lap, so the current song
    // itself is never returned.
    int currentIndex = index;
    while (true) {
      index ++;
      if (index == songs.size()) {
        index = 0;
      }
      if (index == currentIndex) {
        saveState();
        return null;
      }
      Song song = songs.get(index);
      for (SongSource songSource : song.songBase.sources) {
        if (songSource.type.equals(SongSourceType.LOCAL)) {
          File file = new File(songSource.uri);
          // Only LOCAL sources are checked; a song with only remote sources is always skipped.
          if (file.exists() && file.canRead()) {
            setCurrentIndex(index);
            return song;
          }
        }
      }
    }
  }

  /**
   * Takes indexes as arguments so getUpcomingSongs can look ahead without moving the cursor or
   * changing the shuffle order.
   */
  public synchronized Song peekNextSong(int currentIndex, int currentRandomIndex) {
    int nextIndex = -1;
    if (playMode == PlayMode.LIST && currentIndex >= songs.size() - 1) {
      return null;
    }
    if (playMode == PlayMode.LIST) {
      nextIndex = currentIndex + 1;
    } else if (playMode == PlayMode.LIST_LOOP) {
      nextIndex = (currentIndex + 1) % songs.size();
    } else if (playMode == PlayMode.RANDOM) {
      if (currentRandomIndex >= shuffleOrder.size() - 1) {
        // songs after the last slot are not shuffled yet
        return null;
      }
      int nextRandomIndex = currentRandomIndex + 1;
      nextIndex = shuffleOrder.get(nextRandomIndex);
    }
    return nextIndex >= 0 ? songs.get(nextIndex) : null;
  }

  /**
   * moves to the next song, wrapping around at the end of the list
   * @return The next song
   */
  public synchronized Song moveToNext() {
    // random mode uses a simple mod shuffleOrder.size()
    if (playMode == PlayMode.RANDOM) {
      // dynamically adding more random index if applicable
      if (randomIndex == shuffleOrder.size() - 1) {
        // refill the rear random orders
        rotateRandomOrder(true);
        // After rotation the old last pass is now the first, so the cursor moves to its last slot
        // (n-1); the next step lands at the start of the new middle pass.
        randomIndex = songs.size() - 1;
      }
      randomIndex = (randomIndex + 1) % shuffleOrder.size();
      index = shuffleOrder.get(randomIndex);
    } else {
      index = (index + 1) % songs.size();
    }

    saveState();
    return songs.get(index);
  }

  /**
   * return the previous song
   *
   * @return the previous song
   */
  public synchronized Song moveToPrevious() {
    // random mode uses a simple mod shuffleOrder.size()
    if (playMode == PlayMode.RANDOM) {
      // dynamically adding more random index if applicable
      if (randomIndex == 0) {
        // refill the top random orders
        rotateRandomOrder(false);
        // Rotating backwards moves the old first pass to the end; 2n plus the decrement below
        // lands on slot 2n-1, the last slot of the old first pass.
        randomIndex = songs.size() * 2;
      }
      // Adding size before subtracting keeps the value non-negative, e.g. 0 with 12 slots becomes
      // 11.
      randomIndex = (randomIndex + shuffleOrder.size() - 1) % shuffleOrder.size();
      index = shuffleOrder.get(randomIndex);
    } else {
      index = (index + songs.size() - 1) % songs.size();
    }

    saveState();
    return songs.get(index);
  }

  public synchronized Album getAlbum() {
    return album;
  }

  public synchronized void setAlbum(Album album) {
    // check for invalid album
    if (album == null || album.songs == null || album.songs.isEmpty()) {
      return;
    }
    this.album = album;
    songs = this.album.songs;
    // always default to index = 0
    index = 0;
    // Generating with -1 leaves the middle pass unchanged, so the first song is a random one, not
    // song 0.
    if (playMode == PlayMode.RANDOM) {
      // we don't want start playing at a random song
      generateRandomOrder(-1);
      // fix index accordingly
      index = shuffleOrder.get(randomIndex);
    }
    clearMarks();
    saveState();
  }

  public synchronized int getCurrentIndex() {
    return index;
  }

  public synchronized void setCurrentIndex(int index) {
    // Out-of-range indexes are clamped to the first or last song rather than rejected.
    if (index >= songs.size()) {
      index = songs.size() - 1;
    } else if (index < 0) {
      index = 0;
    }
    this.index = index;
    if (playMode == PlayMode.RANDOM) {
      // Walks the shuffle order forward until it reaches the requested song, rotating as needed;
      // each pass holds every song, so it ends within at most one full pass.
      while (shuffleOrder.get(randomIndex) != this.index) {
        if (randomIndex == shuffleOrder.size() - 1) {
          rotateRandomOrder(true);
          randomIndex = songs.size() - 1;
        }
        randomIndex = (randomIndex + 1) % shuffleOrder.size();
      }
    }

    saveState();
  }

  public synchronized void setPlayMode(PlayMode playMode) {
    this.playMode = playMode;
    if (this.playMode == PlayMode.RANDOM) {
      // Reshuffles every time RANDOM is set, even if it was already active, keeping the current
      // song as the cursor.
      generateRandomOrder(index);
    }
    saveState();
  }

  public synchronized PlayMode getPlayMode() {
    return playMode;
  }

  public synchronized void addSong(Song song) {
    if (playMode == PlayMode.RANDOM) {
      // The new song's index (the old size) goes once into each of the three passes, inserting
      // from the last pass backwards so earlier offsets stay valid.
      for (int j = 2; j >= 0; -- j) {
        int offset = (int) (Math.random() * songs.size());
        shuffleOrder.add(songs.size() * j + offset, songs.size());
        // move randomIndex to current only when the inserted position is before that
        if (songs.size() * j + offset <= randomIndex) {
          randomIndex ++;
        }
      }
    }
    songs.add(song);
    clearMarks();
    saveState();
  }

  // replaces the album's song that has the same client key, or adds the song if there is none
  public synchronized void updateSong(Song song) {
    if (songs == null || song == null || song.songBase == null) {
      return;
    }
    for (int i = 0; i < songs.size(); i++) {
      if (song.songBase.clientKey.equals(songs.get(i).songBase.clientKey)) {
        songs.set(i, song);
        saveState();
        return;
      }
    }
    addSong(song);
  }

  public synchronized void removeSongAt(int position) {
    if (playMode == PlayMode.RANDOM) {
      int delta = 0;
      // Walks backwards so removals don't shift entries not yet visited; indexes above the removed
      // song shift down by one.
      for (int j = shuffleOrder.size() - 1; j >= 0 ; -- j) {
        if (shuffleOrder.get(j) > position) {
          shuffleOrder.set(j, shuffleOrder.get(j) - 1);
        } else if (shuffleOrder.get(j) == position) {
          shuffleOrder.remove(j);
          if (j < randomIndex) {
            delta ++;
          }
        }
      }
      songs.remove(position);
      randomIndex -= delta;
      // Removing the last song would leave an empty shuffle order and throw here.
      randomIndex %= shuffleOrder.size();
      index = shuffleOrder.get(randomIndex);
    } else {
      songs.remove(position);
      // Keeps the same song current when an earlier one is removed; removing the current song
      // selects the one after it.
      index -= position < index ? 1 : 0;
      index = songs.isEmpty() ? 0 : index % songs.size();
    }
    clearMarks();
    saveState();
  }

  // builds three shuffled passes over the songs; a fixed index >= 0 is moved to the start of the
  // middle pass
  private void generateRandomOrder(int fixed) {
    if (CollectionUtils.isEmpty(songs)) {
      return;
    }
    shuffleOrder = new ArrayList<Integer>();
    // Three passes of n songs each: [previous | current | next]; the cursor lives in the middle
    // pass.
    for (int i = 0; i < songs.size() * 3; i++) {
      shuffleOrder.add(0);
    }
    for (int i = 0; i < 3; i++) {
      fillShuffleSegment(shuffleOrder, songs.size(), songs.size() * i);
    }
    if (fixed >= 0) {
      for (int i = songs.size(); i < songs.size() * 2; i++) {
        // Swaps the fixed song with the first slot of the middle pass, so it keeps its place in
        // the pass while moving to the front.
        if (shuffleOrder.get(i) == fixed) {
          shuffleOrder.set(i, shuffleOrder.get(songs.size()));
          shuffleOrder.set(songs.size(), fixed);
        }
      }
    }
    randomIndex = songs.size();
  }

  private void fillShuffleSegment(List<Integer> shuffleOrder, int size, int start) {
    // use a list to generate random hit
    List<Integer> rand = new ArrayList<Integer>();
    int index = start;
    for (int number = 0; number < size; number++) {
      rand.add(number);
    }
    // use a classical algorithm to schedule random
    for (int remaining = size; remaining > 0; remaining--) {
      if (remaining == 1) {
        shuffleOrder.set(index, rand.get(0));
      } else {
        shuffleOrder.set(index, rand.remove((int) (Math.random() * rand.size())));
      }
      index++;
    }
  }

  /**
   * true discards the first pass and moves the last pass to the front, then refills the other two;
   * false does the reverse. Each pass is still a full permutation.
   */
  private void rotateRandomOrder(boolean direction) {
    if (direction) {
      for (int i = 0; i < songs.size(); i++) {
        shuffleOrder.set(i, shuffleOrder.get(songs.size() * 2 + i));
      }
      fillShuffleSegment(shuffleOrder, songs.size(), songs.size());
      fillShuffleSegment(shuffleOrder, songs.size(), songs.size() * 2);
    } else {
      for (int i = 0; i < songs.size(); i++) {
        shuffleOrder.set(songs.size() * 2 + i, shuffleOrder.get(i));
      }
      fillShuffleSegment(shuffleOrder, songs.size(), 0);
      fillShuffleSegment(shuffleOrder, songs.size(), songs.size());
    }
  }

  // persistance related
  private void saveState() {
    saver.album = album;
    saver.index = index;
    // A null play mode is saved as LIST_LOOP so restoreState can always use valueOf.
    saver.playModeName = playMode == null ? PlayMode.LIST_LOOP.name() : playMode.name();
    if (AppComponents.getInstance().shouldPersist()) {
      try {
        SharePrefSubmitor.submit(preferences.edit().putObject("key_data", saver));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * The mark methods are not synchronized, unlike the rest of the queue. Marks are indexes and are
   * cleared whenever the song list changes.
   */
  public void markCurrent() {
    // mark current
    markedIndexes.add(index);
  }

  public void unmarkCurrent() {
    // unmark current
    markedIndexes.remove(index);
  }

  public boolean isAllMarked() {
    return this.songs.size() == markedIndexes.size();
  }

  public void clearMarks() {
    // clear marks
    markedIndexes.clear();
  }

  @Override
  public synchronized List<Song> getUpcomingSongs(int count) {
    List<Song> upcomingSongs = new ArrayList<Song>();
    for (int i = 0; i < count; ++i) {
      // In LIST mode, offsets past the last song (in RANDOM, past the last shuffle slot) return
      // null and are dropped, so fewer than count songs may come back.
      Song song = peekNextSong(index + i, randomIndex + i);
      if (song != null) {
        upcomingSongs.add(song);
      }
    }
    return upcomingSongs;
  }

}
