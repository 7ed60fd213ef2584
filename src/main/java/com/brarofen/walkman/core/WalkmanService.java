/*
 * Runs a music player as an Android service whose binder stubs post every command onto one shared
 * player thread, where a state machine (OFF, IDLE, PREPARING, PLAYING, PAUSE) drives PlayerCore
 * and AlbumManager. Player, environment, media-button and song-source events come back as posts or
 * callbacks, change the state, update the remote control client and are forwarded as ObserverEvent
 * bundles to registered IWalkmanObserver clients. init has to run before any playback command does
 * work: while the state is OFF most commands return early or only record a value, and release
 * takes the service back to OFF. Three time fields track listening time, so each song end, switch,
 * album change or release can report how long the song played.
 */
package com.brarofen.walkman.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.image.ImageManager;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.aidl.ILikeManager;
import com.brarofen.walkman.aidl.IWalkmanDataControl;
import com.brarofen.walkman.aidl.IWalkmanObserver;
import com.brarofen.walkman.aidl.IWalkmanPlayControl;
import com.brarofen.walkman.aidl.IWalkmanService;
import com.brarofen.walkman.controller.AlbumManager;
import com.brarofen.walkman.controller.EnvironmentManager;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.controller.Reason;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSource;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.walkman.model.Track;
import com.brarofen.walkman.utils.WalkmanCfManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.AppComponents;
import app.SongLikeManager;
import common.LogUtil;

/**
 * Comes up OFF in onCreate and only becomes usable after init, which a binder play or playAlbum
 * call posts. The binder getters read fields directly on the binder thread, while every command
 * runs later on playerThread in the order it was posted.
 */
public class WalkmanService extends Service {
  private static final String logTag = WalkmanService.class.getSimpleName();
  /**
   * In notifyObservers each value maps to exactly one observer callback, and the Bundle it is sent
   * with must carry the keys that callback reads. INIT and RELEASE are sent with null data and
   * read nothing.
   */
  public enum ObserverEvent {
    INIT,
    RELEASE,
    PREPARING,
    PREPARE_FAIL,
    PLAY_START,
    PLAY_OVER,
    PAUSE,
    STOP,
    RESUME,

    ALBUM_CHANGE,
    PLAYMODE_CHANGE,
    PROGRESS_CHANGE,
    BUFFERING_PROGRESS_CHANGE,
    SWITCH_SONG,
  }

  /**
   * One thread for the whole process, started in the static initializer so that the playerHandler
   * field initializer below finds a live looper. It is never quit here, so work posted to it still
   * runs after the service is destroyed.
   */
  private static HandlerThread playerThread = new HandlerThread("walkman_player_thread");
  static {
    playerThread.start();
  }
  /**
   * Posting every command here runs them one at a time in arrival order, so the state checks in
   * each method see the result of the previous command.
   */
  private final Handler playerHandler = new Handler(playerThread.getLooper());
  /**
   * Used only by updateSongInfo, to hop off the player thread before the cover load is handed to
   * the thread pool.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Guarded by synchronizing on the list itself, because binder threads register and unregister
   * while notifyObservers iterates on the player thread.
   */
  private final List<IWalkmanObserver> observers = new ArrayList<IWalkmanObserver>();
  private PlayerCore playerCore;
  private long playStartTime; // 开始播放的时间
  private long playResumeTime; // 继续播放的时间
  /**
   * A playResumeTime of 0 means no listening stretch is open. accumulatePlayTime adds the open
   * stretch to playedDuration and zeroes it, so pausing or reporting twice never counts the same
   * time twice.
   */
  private long playedDuration; // 已经播放的时长

  /**
   * A mode set while OFF is held here until init has an AlbumManager to apply it to.
   */
  private PlayMode pendingPlayMode;
  private State state;
  /**
   * Zeroed by init and again by release after release reports it.
   */
  private long requestSequence = 0l;

  /**
   * Set once the mobile-data dialog has been shown, so later songs skip the check. setAlbum clears
   * it, so each newly set album can warn again.
   */
  private boolean mobileDataWarned = false;

  AudioManager audioManager;
  /**
   * Null until the first init, so setState leaves it alone before then.
   */
  RemoteControlClient mediaSession;

  /**
   * Comes from AppComponents in onCreate. It is the receiver registered for audio focus and also
   * the target of the media-button broadcast the remote control client sends.
   */
  ComponentName mediaButtonReceiver;
  private boolean environmentActive;
  private EnvironmentManager environmentManager;
  private PlayerLoader.PlayerLoadListener loadCallback;
  /**
   * initDone is set by the runnable onCreate posts to the player thread after songPlayer.init.
   * init, which also runs on that thread, waits on initLock until the flag is true, so it relies
   * on that runnable having already run.
   */
  private boolean initDone = false;
  private Object initLock = new Object();

  // metadata for the remote control client
  private Bitmap albumCover;
  /**
   * These metadata fields are written by updateSongInfo and read by updateMediaMetadata when the
   * cover load finishes.
   */
  private String authorsName;
  private String originAlbum;
  private String songName;
  private long trackDuration;
  /**
   * Created by init, so it is null until the first init runs.
   */
  public AlbumManager albumManager;

  /**
   * Returned by onBind. Its commands post to the player thread, while getState and isPlaying read
   * the state field directly on the calling binder thread.
   */
  private final IWalkmanService.Stub binder = new IWalkmanService.Stub() {
    @Override
    public IWalkmanDataControl getDataControl() {
      return dataControlBinder;
    }

    @Override
    public IWalkmanPlayControl getPlayControl() {
      return playControlBinder;
    }

    @Override
    public State getState() {
      return state;
    }

    @Override
    public boolean isPlaying() {
      return state == State.PLAYING;
    }

    // an OFF service is started, then plays
    @Override
    public void play() {
      // initTask is posted before the play runnable, so the service is initialised first. init
      // returns at once when the state is not OFF, so repeated play calls set nothing up twice.
      playerHandler.post(initTask);
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.play(Reason.CLIENT_EVENT);
        }
      });
    }

    @Override
    public void playAlbum(final Album album, final int index) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // initWithAlbum initialises if needed and then sets the album, and setting the album
          // starts playback.
          initWithAlbum(album, index);
        }
      });
    }

    @Override
    public void registerObserver(IWalkmanObserver observer) {
      WalkmanService.this.registerObserver(observer);
    }

    @Override
    public void setLikeManager(ILikeManager likeManager) {
      // Not posted: the like manager is set straight away on the calling binder thread.
      SongLikeManager.getInstance().setLikeManager(likeManager);
    }

    @Override
    public void setShuffle(final boolean shuffle) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // Only two modes can be reached this way: true gives RANDOM and false gives LIST_LOOP.
          setPlayMode(shuffle ? PlayMode.RANDOM : PlayMode.LIST_LOOP);
        }
      });
    }

    // the service is turned OFF
    @Override
    public void stop() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // Puts the service back to OFF, which also ends the started state through stopSelf.
          release();
        }
      });
    }

    @Override
    public void unregisterObserver(IWalkmanObserver observer) {
      WalkmanService.this.unregisterObserver(observer);
    }
  };
  /**
   * Commands are posted to the player thread, while getPlayMode and getPosition answer at once
   * from the calling thread.
   */
  private final IWalkmanPlayControl.Stub playControlBinder = new IWalkmanPlayControl.Stub() {
    @Override
    public void play() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.play(Reason.CLIENT_EVENT);
        }
      });
    }

    @Override
    public void pause() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.pause(Reason.CLIENT_EVENT);
        }
      });
    }

    @Override
    public void next() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.next();
        }
      });
    }

    @Override
    public void previous() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.previous();
        }
      });
    }

    @Override
    public void replay() {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.replay();
        }
      });
    }

    @Override
    public void seek(final int second) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.seek(second);
        }
      });
    }

    @Override
    public void setPlayMode(final PlayMode playMode) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          WalkmanService.this.setPlayMode(playMode);
        }
      });
    }

    @Override
    public PlayMode getPlayMode() {
      // Null while the service is OFF.
      return WalkmanService.this.getPlayMode();
    }

    @Override
    public int getPosition() {
      // Whole seconds, truncated from the player's milliseconds.
      return getPositionSeconds();
    }
  };
  /**
   * Album and song editing for clients. Changes are posted, reads answer at once, and while the
   * service is OFF the reads give null or -1.
   */
  private final IWalkmanDataControl.Stub dataControlBinder = new IWalkmanDataControl.Stub() {
    @Override
    public void playAlbum(final Album album, final int index) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          initWithAlbum(album, index);
        }
      });
    }

    @Override
    public void setPlayIndex(final int index) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          setIndex(index);
        }
      });
    }

    // the song was kept at path: it plays from there
    @Override
    public void playSongWithInfo(String url, String path, Song song) {
      // This runs on the calling binder thread and changes the song before anything is posted.
      // Putting the local file at index 0 is what playSong's mobile-data check reads as a local
      // source.
      song.songBase.sources.add(0, new SongSource(SongSourceType.LOCAL, path, path, null, null));
      // Resolves to this stub's own playSong below, not the service's private playSong, so the
      // song goes through setSong and setIndex.
      playSong(song);
    }

    @Override
    public void playSong(final Song song) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // setSong updates the album's copy of the song and sends ALBUM_CHANGE. Playback only
          // starts if indexOf finds the song in the current album; otherwise nothing plays.
          setSong(song);
          Album album = getAlbum();
          if (album != null && album.songs.indexOf(song) >= 0) {
            setIndex(album.songs.indexOf(song));
          }
        }
      });
    }

    @Override
    public Album getCurrentAlbum() {
      return getAlbum();
    }

    @Override
    public Song getCurrentSong() {
      return getSong();
    }

    @Override
    public int getPlayMode() {
      PlayMode playMode = WalkmanService.this.getPlayMode();
      // Sends the enum ordinal across the binder, or -1 while OFF.
      return playMode == null ? -1 : playMode.ordinal();
    }

    @Override
    public Track getCurrentTrack() {
      return getTrack();
    }

    @Override
    public void setSongIndex(final int index) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // setAlbumIndex removes the song at this index unless it is the current one.
          setAlbumIndex(index);
        }
      });
    }

    @Override
    public int getIndex() {
      // -1 while OFF.
      return getSongIndex();
    }
  };

  /**
   * PlayerCore reports here. playSong and release detach this listener around pause and release,
   * so those calls don't feed events back into the state machine.
   */
  private final PlayerCore.PlayerEventListener playerCallback = new PlayerCore.PlayerEventListener() {
    @Override
    public void onPlayStart(Track track) {
      // Time from the moment playSong asked PlayerCore to play until sound started: for example, a
      // playStartTime of 1 000 and a current time of 1 800 give 800 ms.
      track.currSongReadyCost = System.currentTimeMillis() - playStartTime;
      // Opens a new listening stretch and drops any duration left from the previous song.
      playResumeTime = System.currentTimeMillis();
      playedDuration = 0l;
      setState(State.PLAYING);
      // Clears any failure mark onPrepareFail left on this song, because it has now played.
      albumManager.unmarkCurrent();
      updateSongInfo(albumManager.getCurrentSong(), track);
      Bundle data = new Bundle();
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      data.putParcelable("key_TRACK", track);
      notifyObservers(ObserverEvent.PLAY_START, data);
    }

    // a song that can't play is marked and the next one tried, until every song is marked
    @Override
    public void onPrepareFail(Track track) {
      // The same bundle is later reused for STOP, with the reason added.
      Bundle data = new Bundle();
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      notifyObservers(ObserverEvent.PREPARE_FAIL, data);
      PlaybackStatsReporter.reportPlayEnd(false, albumManager.getCurrentSong(), track,
          track.errorExtra1, albumManager.getAlbum(), 0l, false);
      // Each failing song is marked before moving on. For example, in an album of three songs that
      // all fail, songs one, two and three are marked in turn, and only the third failure finds
      // every song marked and stops in IDLE.
      albumManager.markCurrent();
      if (albumManager.isAllMarked()) {
        setState(State.IDLE);
        data.putParcelable("key_reason", Reason.INTERNAL_EVENT);
        notifyObservers(ObserverEvent.STOP, data);
      } else {
        albumManager.moveToNext();
        playInternal(Reason.INTERNAL_EVENT);
      }
    }

    @Override
    public void onPlayOver() {
      // Closes the open stretch first, so the reported duration includes the final part of the
      // song.
      accumulatePlayTime();
      PlaybackStatsReporter.reportPlayEnd(true, albumManager.getCurrentSong(), playerCore.getTrack(),
          null, albumManager.getAlbum(), playedDuration, false);
      playedDuration = 0l;
      Bundle data = new Bundle();
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      notifyObservers(ObserverEvent.PLAY_OVER, data);
      // Picks the next song from the play mode, or stops when there is none.
      handlePlayOver();
    }

    @Override
    public void onProgressChange(int second, int duration) {
      Bundle data = new Bundle();
      data.putInt("key_second", second);
      data.putInt("key_duration", duration);
      notifyObservers(ObserverEvent.PROGRESS_CHANGE, data);
    }

    @Override
    public void onBufferingProgressChange(int percent) {
      Bundle data = new Bundle();
      data.putInt("key_percent", percent);
      notifyObservers(ObserverEvent.BUFFERING_PROGRESS_CHANGE, data);
    }
  };
  /**
   * A single reused runnable, posted ahead of play by the binder's play method.
   */
  private Runnable initTask = new Runnable() {
    @Override
    public void run() {
      init();
    }
  };

  /**
   * A lost focus or a call pauses the player; once neither is pending, a player they paused plays
   * on. Unplugging the headset pauses it for good, and losing the storage stops it.
   */
  private final EnvironmentManager.EnvironmentListener environmentCallback = new EnvironmentManager.EnvironmentListener() {
    @Override
    public void onEnvironmentEvent(final EnvironmentManager.EnvironmentEvent event) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          // The listener posts, so an event can run after release has nulled the manager; this
          // check drops such events.
          if (environmentManager == null) {
            return;
          }
          switch (event) {
            case AUDIO_FOCUS_LOSS:
            case CALL_ON:
              pause(Reason.ENVIRONMENT_EVENT);
              break;
            case AUDIO_FOCUS_GAIN:
            case CALL_OFF:
              // Resumes only when this pause came from an environment event and none is still
              // pending, so a pause the user made is never undone by regaining focus or ending a
              // call.
              if (state == State.PAUSE && environmentManager.getReason() == Reason.ENVIRONMENT_EVENT
                  && !environmentManager.hasPendingEvents()) {
                // From PAUSE this takes play's resume branch, which also clears the pending
                // events.
                play(Reason.INTERNAL_EVENT);
              }
              break;
            case HEADSET_OFF:
            case AUDIO_NOISY:
              // The pause is recorded with INTERNAL_EVENT rather than ENVIRONMENT_EVENT, so a
              // later focus gain or call end won't resume it.
              pause(Reason.INTERNAL_EVENT);
              break;
            case MEDIA_UNMOUNTED:
              // stop acts only from PLAYING or PAUSE; in any other state this event is just
              // logged.
              stop(Reason.INTERNAL_EVENT);
              break;
            default:
              break;
          }
        }
      });
    }
  };

  /**
   * SongPlayer song updates are moved onto the player thread before they reach setSong, keeping
   * album changes in the same order as other commands.
   */
  private final SongPlayer.Listener songSourceCallback = new SongPlayer.Listener() {
    @Override
    public void onSongUpdated(final Song song) {
      playerHandler.post(new Runnable() {
        @Override
        public void run() {
          setSong(song);
        }
      });
    }
  };

  @Override
  public void onCreate() {
      super.onCreate();
      if (AppComponents.getInstance().isCrashHandlerEnabled()) {
        // The handler is set for the whole process, not just the player thread.
        Thread.setDefaultUncaughtExceptionHandler(new PlayerCrashHandler());
      }
      
      // Until init moves the state on, the getters return null, -1 or 0. mediaSession is still
      // null here, so nothing is pushed to it.
      setState(State.OFF);
      AppSetupHelper.init(this);
      AppCacheHelper.init(this);
      AppComponents.getInstance().onServiceCreate();
      mediaButtonReceiver = AppComponents.getInstance().getMediaButtonReceiver(this);
      audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
      songPlayer = AppComponents.getInstance().getSongPlayer();
      if (songPlayer != null) {
        synchronized (this){
          initDone = false;
        }
        // songPlayer.init runs on the player thread; init waits for the flag this runnable sets.
        playerHandler.post(new Runnable() {
          @Override
          public void run() {
            songPlayer.init(songSourceCallback);
            synchronized (initLock) {
              initDone = true;
              initLock.notifyAll();
            }
          }
        });
      }
      LogUtil.log("walkman_event", "walkman service create, state : " + state.name());
      WalkmanCfManager.refreshConfig();
  }

  private SongPlayer songPlayer;

  @Override
  public void onDestroy() {
    AppComponents.getInstance().onServiceDestroy();
    AppCacheHelper.release();
    AppSetupHelper.release();
    // Queued commands are dropped, and only release is left to run. Because the thread outlives
    // the service, release still runs after super.onDestroy returns.
    playerHandler.removeCallbacksAndMessages(null);
    playerHandler.post(new Runnable() {
      @Override
      public void run() {
        release();
      }
    });
    super.onDestroy();
    LogUtil.log("walkman_event", "walkman service destroy, state : " + state.name());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // a media button, handed on by MediaButtonReceiver: its key plays, pauses or switches songs
    if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
      final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      // Only key-down is acted on, so one press makes one change instead of two.
      if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
        playerHandler.post(new Runnable() {
          @Override
          public void run() {
            onMediaKey(event.getKeyCode());
          }
        });
      }
    }
    return super.onStartCommand(intent,flags,startId);
  }

  /**
   * Runs on the player thread, so the toggle below reads a state no other command is changing at
   * the same time.
   */
  private void onMediaKey(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        play(Reason.CLIENT_EVENT);
        break;
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        pause(Reason.CLIENT_EVENT);
        break;
      case KeyEvent.KEYCODE_HEADSETHOOK:
      // The headset hook and play/pause keys toggle on the current state: PLAYING pauses, and any
      // other state tries to play.
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        if (state == State.PLAYING) {
          pause(Reason.CLIENT_EVENT);
        } else {
          play(Reason.CLIENT_EVENT);
        }
        break;
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        next();
        break;
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        previous();
        break;
      default:
        break;
    }
  }

  /**
   * Sets up in a fixed order: AlbumManager and PlayerCore first so the pending mode has a target,
   * then environment, focus and media-button registration, and only then IDLE and INIT, so
   * observers never see IDLE before the player exists.
   */
  public void init() {
    checkThread();
    // Calling init again is harmless, because it does nothing once the state has left OFF.
    if (state != State.OFF) {
      return;
    }

    albumManager = new AlbumManager(this);
    playerCore = new PlayerCoreImpl(this, albumManager);
    playerCore.setListener(playerCallback);

    
    if (pendingPlayMode != null) {
      albumManager.setPlayMode(pendingPlayMode);
      pendingPlayMode = null;
    }

    environmentManager = new EnvironmentManager(this);
    environmentManager.setListener(environmentCallback);
    environmentManager.start();

    AudioFocusHelper.register(audioManager, mediaButtonReceiver);
    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    mediaButtonIntent.setComponent(mediaButtonReceiver);
    // The remote control client sends media-button broadcasts through this PendingIntent to
    // mediaButtonReceiver.
    mediaSession = new RemoteControlClient(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
    MediaButtonRegistrar.register(audioManager, mediaSession);
    // mediaSession now exists, so this first IDLE is already pushed to it as PLAYSTATE_STOPPED.
    setState(State.IDLE);
    notifyObservers(ObserverEvent.INIT, null);
    // Starting itself makes the service a started one as well as bound, so unbinding clients don't
    // end it; release ends it with stopSelf.
    startService(new Intent(this, WalkmanService.class));
    requestSequence = 0l;
    LogUtil.log("walkman_event", "walkman init, state : " + state.name());
    // Blocks the player thread until songPlayer has finished initialising. An interrupt is
    // swallowed and the wait goes on.
    if (songPlayer != null) {
      synchronized (initLock){
        while (!initDone){
          try {
            initLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  /**
   * Tears down in the reverse order to init. saveProgress runs first, while the state and player
   * are still live. Listeners are detached before PlayerCore is released so no callbacks arrive
   * during teardown, and OFF is set before RELEASE is sent.
   */
  public void release() {
    checkThread();
    // A second release, for example from stop followed by onDestroy, returns here.
    if (state == State.OFF) {
      return;
    }

    saveProgress();

    if (environmentManager != null) {
      environmentManager.stop();
      environmentManager.setListener(null);
      environmentManager = null;
    }
    playerCore.setListener(null);

    AudioFocusHelper.unregister(audioManager, mediaButtonReceiver);
    MediaButtonRegistrar.unregister(audioManager, mediaSession);
    playerCore.release();
    setState(State.OFF);
    notifyObservers(ObserverEvent.RELEASE, null);

    stopSelf();
    PlaybackStatsReporter.reportServiceDuration(requestSequence * 200l / 1000l);
    requestSequence = 0l;
    // Drops anything queued behind release; such commands would otherwise only meet the OFF state.
    playerHandler.removeCallbacksAndMessages(null);
    LogUtil.log("walkman_event", "walkman release, state : " + state.name());
  }

  private void checkThread() {
    Thread.currentThread();
    HandlerThread thread = playerThread;
  }

  private void handlePlayOver() {
    // moveToNextOnComplete decides from the play mode whether a next song exists; null means the
    // list has ended for that mode.
    Song song = albumManager.moveToNextOnComplete();
    if (song == null) {
      LogUtil.log("walkman_event", "play over and stop : " + albumManager.getPlayMode().name());
      setState(State.IDLE);
      Bundle data = new Bundle();
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      data.putParcelable("key_reason", Reason.INTERNAL_EVENT);
      notifyObservers(ObserverEvent.STOP, data);
    } else {
      LogUtil.log("walkman_event",
          "play over and go next : " + (song.songBase != null ? song.songBase.name : ""));
      playInternal(Reason.INTERNAL_EVENT);
    }
  }

  /**
   * Reports the partly heard current song when playback is cut off by release or an album change,
   * then resets the duration so the same time isn't reported again.
   */
  private void saveProgress() {
    if (state == State.PLAYING || state == State.PAUSE) {
      accumulatePlayTime();
      PlaybackStatsReporter.reportPlayEnd(state == State.PLAYING || state == State.PAUSE, albumManager.getCurrentSong(),
          playerCore.getTrack(), null, albumManager.getAlbum(), playedDuration, true);
      playedDuration = 0l;
    }
  }

  /**
   * Mirrors the state into the remote control client. OFF and any other unlisted state leave its
   * playback state as it was, but the transport flags are set on every call.
   */
  private void setState(State state) {
    this.state = state;
    if (mediaSession != null) {
      if (this.state == State.IDLE)
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
      else if (this.state == State.PREPARING)
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
      else if (this.state == State.PLAYING)
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
      else if (this.state == State.PAUSE)
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
      // play, pause, stop, next and previous keys
      mediaSession.setTransportControlFlags(181);
    }
  }

  /**
   * init is a no-op when the service is already running, so this either starts the service or just
   * replaces the album.
   */
  public void initWithAlbum(Album album, int songIndex) {
    init();
    setAlbum(album, songIndex);
  }

  // api
  public void play(Reason reason) {
    checkThread();
    // Nothing happens while a song is preparing, already playing or the service is off, so only
    // PAUSE (resume) and IDLE (start the current song) get through.
    if (state == State.PREPARING || state == State.OFF || state == State.PLAYING) {
      LogUtil.log("walkman_event", "user play at wrong state : " + state.name());
      return;
    }

    Bundle data = new Bundle();
    data.putParcelable("key_song", albumManager.getCurrentSong());
    data.putInt("key_index", albumManager.getCurrentIndex());
    data.putParcelable("key_reason", reason);
    if (state == State.PAUSE) {
      LogUtil.log("walkman_event", "play to resume " + reason.name());
      playerCore.resume();
      playResumeTime = System.currentTimeMillis();
      // Clears the environment events held while paused, which the focus and call branch of
      // environmentCallback reads.
      environmentManager.clearPendingEvents();
      setState(State.PLAYING);
      notifyObservers(ObserverEvent.RESUME, data);
    } else if (state == State.IDLE) {
      Song song = albumManager.getCurrentSong();
      if (song != null) {
        LogUtil.log("walkman_event",
                "user play song : " + (song.songBase != null ? song.songBase.name : "")
                    );
        // PREPARING is set and announced before playSong, so if the mobile-data dialog stops the
        // start, the state stays PREPARING, which the dialog's buttons test for.
        setState(State.PREPARING);
        notifyObservers(ObserverEvent.PREPARING, data);
        playSong(song);
      } else {
        LogUtil.log("walkman_event", "user play song return by empty");
      }
    }
  }

  // internal api
  private void playInternal(Reason reason) {
    // Unlike play, there is no gate here beyond OFF, so a song that is playing or preparing is
    // started again from the beginning. next, previous, replay, setIndex, setAlbum and the failure
    // and completion handlers all come through here.
    if (state == State.OFF) {
      return;
    }

    Bundle data = new Bundle();
    data.putParcelable("key_song", albumManager.getCurrentSong());
    data.putInt("key_index", albumManager.getCurrentIndex());
    data.putParcelable("key_reason", reason);
    Song song = albumManager.getCurrentSong();
    if (song != null) {
      LogUtil.log("walkman_event",
          "walkman internal play song : " + (song.songBase != null ? song.songBase.name : ""));
      setState(State.PREPARING);
      notifyObservers(ObserverEvent.PREPARING, data);
      playSong(song);
    } else {
      LogUtil.log("walkman_event", "walkman internal play return by empty song");
      // With no current song, stop sends STOP only from PLAYING or PAUSE, but the state is forced
      // to IDLE either way.
      stop(Reason.INTERNAL_EVENT);
      setState(State.IDLE);
    }
  }

  private void playSong(Song song) {
    // The check runs only while no warning has been shown and the device is on mobile data.
    if (!mobileDataWarned && NetworkUtil.isMobileNetworkConnected(this)) {
      boolean local = false;
      List<SongSource> sources = song.songBase.sources;
      // The song counts as local only when its first source is LOCAL, has a non-empty originUri
      // and that file exists; a source added by playSongWithInfo for an existing path passes.
      local = (sources.get(0).type == SongSourceType.LOCAL && !TextUtils.isEmpty(sources.get(0).originUri) && new File(sources.get(0).originUri).exists());
      String urlString = null;
      // Only a WEB source in second position is checked against the cache.
      if (sources.size() > 1 && sources.get(1).type == SongSourceType.WEB) {
        urlString = sources.get(1).uri;
      }
      boolean result = false;
      if (urlString != null && NetworkUtilHelper.isCached(getApplicationContext(), urlString)) {
        result = true;
      }

      Album album = albumManager.getAlbum();
      // Albums whose clientAlbumType is SCENE skip the warning.
      boolean isUsed = album != null && album.clientAlbumType != null && album.clientAlbumType.equals("SCENE");
      if (!isUsed && !local && !result) {
        // The flag is set before the dialog shows, so it appears once per album. The previous song
        // is paused with the listener detached, and the state stays PREPARING while the user
        // decides.
        mobileDataWarned = true;
        playerCore.setListener((PlayerCore.PlayerEventListener) null);
        playerCore.pause();
        playerCore.setListener(playerCallback);
        Resources resources = GlobalConfig.getAppContext().getResources();
        AppComponents.getInstance().showConfirmDialog(getApplicationContext(),
            resources.getString(R.string.p4_walkman_2g_no_flow_hint_p1),
            resources.getString(R.string.p4_walkman_2g_no_flow_hint),
            resources.getString(R.string.p4_walkman_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // A refused warning ends the wait, so a later play starts the song again.
                playerHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    if (state == State.PREPARING) {
                      setIdleAndNotifyStop(Reason.CLIENT_EVENT);
                    }
                  }
                });
              }
            }, null, null,
            resources.getString(R.string.p4_walkman_play),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                playerHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    // Only acts if the state is still PREPARING, meaning no other command replaced
                    // this start. mobileDataWarned is now true, so the retry goes straight to
                    // PlayerCore.play.
                    if (state == State.PREPARING) {
                      playSong(song);
                    }
                  }
                });
              }
            });
        return;
      }
    }
    // Start time for currSongReadyCost in onPlayStart.
    playStartTime = System.currentTimeMillis();
    // The previous song is paused with the listener detached, so its pause produces no callbacks
    // before the new song starts.
    playerCore.setListener((PlayerCore.PlayerEventListener) null);
    playerCore.pause();
    playerCore.setListener(playerCallback);
    playerCore.play(song);
  }

  public void stop(Reason reason) {
    checkThread();
    if (state != State.PLAYING && state != State.PAUSE) {
      LogUtil.log("walkman_event", "stop wrong state : " + state.name() + " , reason" + reason.name());
      return;
    }
    LogUtil.log("walkman_event", "stop reason : " + reason.name());
    playerCore.stop();
    // This ends playback for good: the state goes to IDLE, and a later play starts the current
    // song from the beginning.
    setIdleAndNotifyStop(reason);
  }

  /**
   * Only changes the state and tells observers; callers that need the player stopped do that
   * themselves, as stop does.
   */
  private void setIdleAndNotifyStop(Reason reason) {
    setState(State.IDLE);

    Bundle data = new Bundle();
    data.putParcelable("key_song", albumManager.getCurrentSong());
    data.putInt("key_index", albumManager.getCurrentIndex());
    data.putParcelable("key_reason", reason);
    notifyObservers(ObserverEvent.STOP, data);
  }

  public void pause(Reason reason) {
    checkThread();
    // Only a playing song can be paused; pausing from PAUSE, PREPARING or IDLE is just logged.
    if (state != State.PLAYING) {
      LogUtil
          .log("walkman_event", "pause wrong state : " + state.name() + " , reason" + reason.name());
      return;
    }
    LogUtil.log("walkman_event", "pause reason : " + reason.name());
    pauseInternal(reason);
  }

  private void pauseInternal(Reason reason) {
    LogUtil.log("walkman_event", "pauseInternal reason : " + reason.name());
    playerCore.pause();
    // The stretch is closed before the state changes, so time spent paused is never counted.
    accumulatePlayTime();
    setState(State.PAUSE);

    // Records who paused, which environmentCallback checks before resuming on focus gain or call
    // end.
    environmentManager.setReason(reason);
    Bundle data = new Bundle();
    data.putParcelable("key_song", albumManager.getCurrentSong());
    data.putInt("key_index", albumManager.getCurrentIndex());
    data.putParcelable("key_reason", reason);
    notifyObservers(ObserverEvent.PAUSE, data);
  }

  /**
   * For example, resuming at 10 000 ms and calling this at 25 000 ms adds 15 000 to
   * playedDuration; the resume time then becomes 0, so a second call adds nothing.
   */
  private void accumulatePlayTime() {
      if (playResumeTime == 0l) return;
      playedDuration += (System.currentTimeMillis() - playResumeTime);
      playResumeTime = 0l;
  }

  public void next() {
    checkThread();
    if (state == State.OFF) {
      LogUtil.log("walkman_event", "next wrong state : " + state.name());
      return;
    }
    // The outgoing song's listening time is reported before the index moves.
    accumulatePlayTime();
    PlaybackStatsReporter.reportSwitch(albumManager.getCurrentSong(), getTrack(), albumManager.getAlbum(), playedDuration);
    playedDuration = 0l;

    Bundle data = new Bundle();
    data.putParcelable("key_old_song", albumManager.getCurrentSong());
    data.putInt("key_old_index", albumManager.getCurrentIndex());
    // A null result is only logged; playback still goes through playInternal below.
    if (albumManager.moveToNext() == null) {
      LogUtil.log("walkman_event", "next is empty");
    }

    LogUtil.log("walkman_event", "next and play");
    // Observers hear of a switch only when something was playing, paused or preparing; from IDLE
    // they get PREPARING from playInternal alone.
    if (state != State.IDLE) {
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      notifyObservers(ObserverEvent.SWITCH_SONG, data);
    }
    playInternal(Reason.CLIENT_EVENT);
  }

  public void previous() {
    checkThread();
    if (state == State.OFF) {
      LogUtil.log("walkman_event", "previous wrong state : " + state.name());
      return;
    }
    // Same steps as next, moving back instead of forward.
    accumulatePlayTime();
    PlaybackStatsReporter.reportSwitch(albumManager.getCurrentSong(), getTrack(), albumManager.getAlbum(), playedDuration);
    playedDuration = 0l;

    Bundle data = new Bundle();
    data.putParcelable("key_old_song", albumManager.getCurrentSong());
    data.putInt("key_old_index", albumManager.getCurrentIndex());
    if (albumManager.moveToPrevious() == null) {
      LogUtil.log("walkman_event", "previous is empty");
    }

    LogUtil.log("walkman_event", "previous and play");
    if (state != State.IDLE) {
      data.putParcelable("key_song", albumManager.getCurrentSong());
      data.putInt("key_index", albumManager.getCurrentIndex());
      notifyObservers(ObserverEvent.SWITCH_SONG, data);
    }
    playInternal(Reason.CLIENT_EVENT);
  }

  public State getState() {
    return state;
  }

  public void seek(int progress) {
    checkThread();
    if (state != State.PAUSE && state != State.PLAYING) {
      return;
    }
    // Seconds become milliseconds: 90 becomes 90 000.
    playerCore.seekTo(progress * 1000);
  }

  public void replay() {
    checkThread();
    if (state == State.OFF) {
      LogUtil.log("walkman_event", "replay wrong state : " + state.name());
      return;
    }
    LogUtil.log("walkman_event", "replay");
    // Restarts the current song from the start, whatever the state, unless OFF.
    playInternal(Reason.CLIENT_EVENT);
  }

  public void setAlbum(Album album, int index) {
    LogUtil.log("walkman_event", "set album beigin");
    if (state == State.OFF) {
      LogUtil.log("walkman_event", "set album state wrong : " + state.name());
      return;
    }

    // A null or empty album is ignored, and the current album keeps playing.
    if (album == null || album.songs == null || album.songs.isEmpty()) {
      LogUtil.log("walkman_event", "set album empty");
      return;
    }
    // The old song's time is reported before the album is replaced, so it is credited to the album
    // it was played in.
    saveProgress();
    LogUtil.log("walkman_event", "set album : " + album.name);
    albumManager.setAlbum(album);
    albumManager.setCurrentIndex(index);

    Bundle data = new Bundle();
    data.putParcelable("key_album", album);
    notifyObservers(ObserverEvent.ALBUM_CHANGE, data);
    // Cleared so the new album can show the mobile-data warning again.
    mobileDataWarned = false;
    playInternal(Reason.CLIENT_EVENT);
  }

  public Album getAlbum() {
    // These getters gate on OFF because before the first init albumManager and playerCore are
    // null.
    return state == State.OFF ? null : albumManager.getAlbum();
  }

  public Song getSong() {
    return state == State.OFF ? null : albumManager.getCurrentSong();
  }

  public int getSongIndex() {
    return state == State.OFF ? -1 : albumManager.getCurrentIndex();
  }

  /**
   * Moves to the index and plays at once, restarting the song even when the index is already
   * current.
   */
  public void setIndex(int index) {
    if (state == State.OFF)
      return;

    albumManager.setCurrentIndex(index);
    playInternal(Reason.CLIENT_EVENT);
  }

  public PlayMode getPlayMode() {
    return state == State.OFF ? null : albumManager.getPlayMode();
  }

  public int getPositionSeconds() {
    // Milliseconds truncated to seconds: 61 999 ms gives 61.
    return (int) ((state == State.OFF ? 0l : playerCore.getPosition()) / 1000);
  }

  public Track getTrack() {
    return state == State.OFF ? null : playerCore.getTrack();
  }

  public void setPlayMode(PlayMode playMode) {
    // While OFF the mode is stored without an event and applied later by init.
    if (state == State.OFF) {
      pendingPlayMode = playMode;
    } else {
      albumManager.setPlayMode(playMode);
      Bundle data = new Bundle();
      data.putParcelable("key_playmode", playMode);
      notifyObservers(ObserverEvent.PLAYMODE_CHANGE, data);
    }
  }

  public void setSong(Song song) {
    if (state == State.OFF)
      return;

    // Replaces the album's copy of the song; observers get the whole album again.
    albumManager.updateSong(song);
    Bundle data = new Bundle();
    data.putParcelable("key_album", albumManager.getAlbum());
    notifyObservers(ObserverEvent.ALBUM_CHANGE, data);
  }

  public void setAlbumIndex(int index) {
    if (state == State.OFF)
      return;
    // The current song is never removed this way; any other index is removed from the album and
    // ALBUM_CHANGE is sent.
    if (index == albumManager.getCurrentIndex()) {
      return;
    } else {
      albumManager.removeSongAt(index);
      Bundle data = new Bundle();
      data.putParcelable("key_album", albumManager.getAlbum());
      notifyObservers(ObserverEvent.ALBUM_CHANGE, data);
    }
  }

  public void registerObserver(IWalkmanObserver observer) {
    // Observers are de-duplicated by id. A new observer with a null id skips every comparison and
    // is always added, and a registered observer that throws RemoteException is skipped rather
    // than removed.
    synchronized (observers) {
      boolean isExist = false;
      for (IWalkmanObserver registered : observers) {
        try {
          if (observer.getObserverId() == null) {
            continue;
          }
          if (observer.getObserverId().equals(registered.getObserverId())) {
            isExist = true;
            break;
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      if (!isExist) {
        observers.add(observer);
      }
    }
  }

  public void unregisterObserver(IWalkmanObserver observer) {
    // Removes the first registered observer with the same id. Removing inside the loop is followed
    // at once by break, so iteration never continues on the changed list. A null id removes
    // nothing.
    synchronized (observers) {
      for (IWalkmanObserver registered : observers) {
        try {
          if (observer.getObserverId() != null && observer.getObserverId().equals(registered.getObserverId())) {
            observers.remove(registered);
            break;
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The text fields are set at once, but the remote control client is only updated once the cover
   * load finishes. The load hops from the main thread to the thread pool and posts its result back
   * to the player thread.
   */
  private void updateSongInfo(Song song, Track track) {
    authorsName = (song == null || song.songDetail == null) ? "" : song.songDetail.getAuthorsName();
    originAlbum = (song == null || song.songDetail == null) ? "" : song.songDetail.originAlbum;
    songName = (song == null || song.songBase == null) ? "" : song.songBase.name;
    trackDuration = track == null ? 0l : track.duration;
    String albumCoverUrl = (song == null || song.songDetail == null) ? ""
        : song.songDetail.originAlbumCover;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        ThreadPool.execute(new Runnable() {
          @Override
          public void run() {
            Bitmap cover = null;
            try {
              // An empty URL or a failed load gives a null cover, and the metadata is still pushed
              // without artwork.
              cover = TextUtils.isEmpty(albumCoverUrl) ? null
                  : ImageManager.getInstance(WalkmanService.this).load(albumCoverUrl).get();
            } catch (IOException e) {
              e.printStackTrace();
            }
            final Bitmap loaded = cover;
            playerHandler.post(new Runnable() {
              @Override
              public void run() {
                albumCover = loaded;
                // release may have run while the cover was loading; once OFF, the cover is stored
                // but nothing is pushed.
                if (state != State.OFF) {
                  updateMediaMetadata();
                }
              }
            });
          }
        });
      }
    });
  }

  private void updateMediaMetadata() {
    // editMetadata(true) starts from empty, so fields from the previous song don't carry over.
    RemoteControlClient.MetadataEditor mediaMetadataEditor = mediaSession.editMetadata(true)
        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, authorsName)
        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, originAlbum)
        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songName)
        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, trackDuration);
    // The client gets its own copy of the cover
    try {
      // Any failure while copying the cover falls back to no artwork instead of leaving the update
      // unfinished.
      Bitmap coverCopy = albumCover == null ? null : albumCover.copy(albumCover.getConfig(), albumCover.isMutable());
      mediaMetadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, coverCopy);
    } catch(IllegalArgumentException e) {
      e.printStackTrace();
      mediaMetadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, null);
    } catch(NullPointerException e) {
      e.printStackTrace();
      mediaMetadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, null);
    } catch( OutOfMemoryError e) {
      e.printStackTrace();
      mediaMetadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, null);
    }
    try{
      // A failing apply is logged and does not break the player thread.
      mediaMetadataEditor.apply();
    }catch (RuntimeException e){
      e.printStackTrace();
    }
  }


  /**
   * Lets other classes post work onto the same player thread so it is ordered with these commands.
   */
  public Handler getHandler() {
    return playerHandler;
  }

  private void notifyObservers(ObserverEvent event, Bundle data) {
    synchronized (observers) {
      // An explicit iterator is used so that an observer whose remote end has died can be removed
      // while iterating; later observers are still notified.
      for (Iterator<IWalkmanObserver> iterator = observers.iterator();iterator.hasNext();) {
        IWalkmanObserver observer = iterator.next();
        try {
          // Each case reads the Bundle keys its sender put in: for example, SWITCH_SONG needs
          // key_old_song and key_old_index from next or previous.
          switch (event) {
            case INIT:
              observer.onInit();
              break;
            case RELEASE:
              observer.onRelease();
              break;
            case PREPARING:
              observer.onPreparing((Song) data.getParcelable("key_song"), data.getInt("key_index"),
                  getReason(data));
              break;
            case PREPARE_FAIL:
              observer.onPrepareFail((Song) data.getParcelable("key_song"), data.getInt("key_index"));
              break;
            case PLAY_START:
              observer.onPlayStart((Song) data.getParcelable("key_song"), data.getInt("key_index"),
                  (Track) data.getParcelable("key_TRACK"));
              break;
            case PLAY_OVER:
              observer.onPlayOver((Song) data.getParcelable("key_song"), data.getInt("key_index"));
              break;
            case PAUSE:
              observer.onPause((Song) data.getParcelable("key_song"), data.getInt("key_index"),
                  getReason(data));
              break;
            case STOP:
              observer.onStop((Song) data.getParcelable("key_song"), data.getInt("key_index"),
                  getReason(data));
              break;
            case RESUME:
              observer.onResume((Song) data.getParcelable("key_song"), data.getInt("key_index"),
                  getReason(data));
              break;
            case ALBUM_CHANGE:
              observer.onAlbumChange((Album) data.getParcelable("key_album"));
              break;
            case BUFFERING_PROGRESS_CHANGE:
              observer.onBufferingProgressChange(data.getInt("key_percent"));
              break;
            case PLAYMODE_CHANGE:
              observer.onPlayModeChange((PlayMode) data.getParcelable("key_playmode"));
              break;
            case PROGRESS_CHANGE:
              observer.onProgressChange(data.getInt("key_second"), data.getInt("key_duration"));
              break;
            case SWITCH_SONG:
              observer.onSwitchSong((Song) data.getParcelable("key_old_song"),
                  data.getInt("key_old_index"), (Song) data.getParcelable("key_song"),
                  data.getInt("key_index"));
              break;
            default:
              break;
          }
        } catch (RemoteException e) {
          LogUtil.log("walkman_event", "observer dead");
          iterator.remove();
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * NO_BUFFER is reported to observers as INTERNAL_EVENT; any other reason, or null, is passed
   * through unchanged.
   */
  private Reason getReason(Bundle data) {
    Reason reason = (Reason) data.getParcelable("key_reason");
    if (Reason.NO_BUFFER.equals(reason)) {
      return Reason.INTERNAL_EVENT;
    }
    return reason;
  }

}
