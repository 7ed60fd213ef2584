package com.brarofen.walkman;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.Preferences;
import com.brarofen.logv3.TestLogConfiguration;
import com.brarofen.walkman.accessor.AccessorObserver;
import com.brarofen.walkman.aidl.IWalkmanService;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.controller.Reason;
import com.brarofen.walkman.core.WalkmanService;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongBase;
import com.brarofen.walkman.model.SongDetail;
import com.brarofen.walkman.model.SongSource;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.walkman.model.Track;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The walkman service as the app starts it (the log module and GlobalConfig set up as the
 * Application would, its servers the test's StandInRule), songs the shadowed
 * MediaPlayer knows, and an observer that records the service's events.
 */
public class WalkmanFixture {

  public final ServiceController<WalkmanService> controller;
  public final WalkmanService service;
  public final IWalkmanService binder;
  public final Recorder observer = new Recorder();

  public WalkmanFixture() throws Exception {
    // the test's application is a new process: the player's singletons of an earlier test go
    for (Class<?> singleton : new Class<?>[] {app.WebViewManager.class, common.WalkmanManager.class,
        app.SongLikeManager.class}) {
      java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    clearPreferences();
    TestLogConfiguration.start();
    setNetwork(ConnectivityManager.TYPE_WIFI);
    controller = Robolectric.buildService(WalkmanService.class).create();
    service = controller.get();
    binder = (IWalkmanService) service.onBind(new Intent(service, WalkmanService.class));
    binder.registerObserver(observer);
  }

  public void close() throws Exception {
    controller.destroy();
    idle();
    clearPreferences();
  }

  /** The kept play queue and config go (the preferences outlive a test). */
  public static void clearPreferences() {
    for (String id : new String[] {"pref_walkman_storage", "pref_walkman_config"}) {
      Preferences.getById(RuntimeEnvironment.getApplication(), id).edit().clear().commit();
    }
  }

  public static void setNetwork(int type) {
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
            NetworkInfo.State.CONNECTED));
  }

  /** An album of songs, each a media link that plays for the given seconds. */
  public static Album album(String name, int... seconds) {
    List<Song> songs = new ArrayList<Song>();
    for (int i = 0; i < seconds.length; i++) {
      String url = "http://music.example/" + name + "/" + (i + 1) + ".mp3";
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
          new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 0));
      songs.add(song(String.valueOf(100 + i), name + " song " + (i + 1), seconds[i],
          new SongSource(SongSourceType.MEDIA, url, url, null, "")));
    }
    return new Album(name, null, null, null, songs, null, null, null, null, null);
  }

  public static Song song(String key, String name, int seconds, SongSource... sources) {
    return new Song(new SongBase(name, null, null, null, key, seconds, null,
        new ArrayList<SongSource>(Arrays.asList(sources))),
        new SongDetail(Arrays.asList("singer"), "album of " + name, null, null, null, null));
  }

  /** Runs what is queued on the service's player thread. */
  public void idle() {
    Looper looper = service.getHandler().getLooper();
    shadowOf(looper).idle();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets time pass on the player thread, e.g. for a song to play to its end. */
  public void play(int seconds) {
    shadowOf(service.getHandler().getLooper()).idleFor(seconds, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A mode set while the service is OFF is taken on when it starts. */
  public void playAlbum(Album album, PlayMode playMode) throws Exception {
    binder.getPlayControl().setPlayMode(playMode);
    binder.playAlbum(album, 0);
    idle();
  }

  /** The service's events, "EVENT index" (the song's index where the event has one). */
  public static class Recorder extends AccessorObserver {
    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override public String getTag() { return "test"; }
    @Override public void onInit() { events.add("INIT"); }
    @Override public void onRelease() { events.add("RELEASE"); }
    @Override public void onPreparing(Song song, int index, Reason reason) { events.add("PREPARING " + index); }
    @Override public void onPrepareFail(Song song, int index) { events.add("PREPARE_FAIL " + index); }
    @Override public void onPlayStart(Song song, int index, Track track) { events.add("PLAY_START " + index); }
    @Override public void onPlayOver(Song song, int index) { events.add("PLAY_OVER " + index); }
    @Override public void onPause(Song song, int index, Reason reason) { events.add("PAUSE " + index + " " + reason); }
    @Override public void onStop(Song song, int index, Reason reason) { events.add("STOP " + index); }
    @Override public void onResume(Song song, int index, Reason reason) { events.add("RESUME " + index); }
    @Override public void onAlbumChange(Album album) { events.add("ALBUM_CHANGE " + album.name); }
    @Override public void onBufferingProgressChange(int percent) { }
    @Override public void onPlayModeChange(PlayMode playMode) { events.add("PLAYMODE " + playMode); }
    @Override public void onProgressChange(int second, int duration) { }
    @Override public void onSwitchSong(Song oldSong, int oldIndex, Song song, int index) { events.add("SWITCH " + oldIndex + ">" + index); }

    /** The events since the last call. */
    public List<String> take() {
      List<String> taken = new ArrayList<String>(events);
      events.clear();
      return taken;
    }
  }
}
