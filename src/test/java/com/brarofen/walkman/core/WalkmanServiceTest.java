/*
 * Runs WalkmanService through WalkmanFixture, which plays albums through the service's binder and
 * records the observer's events as strings such as "PLAY_START 0"; take() returns those since the
 * last take. Each test checks the event order and the binder's state after control calls, media
 * buttons, failing sources, audio focus, phone calls or a mobile-data warning dialog. The fixture
 * is idled after each call so its events have arrived before they are checked.
 */
package com.brarofen.walkman.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.WalkmanFixture;
import com.brarofen.walkman.client.WalkmanDialogActivity;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.controller.State;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The walkman service bound as a client binds it, playing albums through its binder, with what
 * happens around it (audio focus, calls, mobile data) as the system tells it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkmanServiceTest {

  @Rule public StandInRule server = new StandInRule();

  private WalkmanFixture walkman;

  @Before
  public void setUp() throws Exception {
    walkman = new WalkmanFixture();
  }

  @After
  public void tearDown() throws Exception {
    walkman.close();
  }

  @Test
  public void playsPausesAndSwitchesSongs() throws Exception {
    walkman.playAlbum(WalkmanFixture.album("two", 200, 300), PlayMode.LIST_LOOP);
    // Starting an album reports INIT and the album change by name, then preparing and starting
    // song 0.
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE two", "PREPARING 0", "PLAY_START 0"),
        walkman.observer.take());
    assertEquals(State.PLAYING, walkman.binder.getState());

    walkman.binder.getPlayControl().pause();
    walkman.idle();
    walkman.binder.getPlayControl().play();
    walkman.idle();
    walkman.binder.getPlayControl().next();
    walkman.idle();
    walkman.binder.getPlayControl().previous();
    walkman.idle();
    // The pause is tagged CLIENT_EVENT because the client asked for it. Next moves from 0 to 1 and
    // previous moves from 1 back to 0, and each switch has its own prepare and start.
    assertEquals(Arrays.asList("PAUSE 0 CLIENT_EVENT", "RESUME 0", "SWITCH 0>1", "PREPARING 1",
        "PLAY_START 1", "SWITCH 1>0", "PREPARING 0", "PLAY_START 0"), walkman.observer.take());
    assertEquals(0, walkman.binder.getDataControl().getIndex());
  }

  @Test
  public void aMediaButtonPausesThePlayer() throws Exception {
    walkman.playAlbum(WalkmanFixture.album("keys", 200), PlayMode.LIST_LOOP);
    walkman.observer.take();
    Context app = RuntimeEnvironment.getApplication();
    // The button event goes straight to the service's media button receiver component.
    Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
        .setComponent(walkman.service.mediaButtonReceiver)
        .putExtra(Intent.EXTRA_KEY_EVENT,
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    app.sendBroadcast(button);
    walkman.idle();
    Intent handedOn;
    // Other services may have been started too, so started-service intents are drained until the
    // first media button one; a null here fails the next assertion.
    do {
      handedOn = shadowOf((android.app.Application) app).getNextStartedService();
    } while (handedOn != null && !Intent.ACTION_MEDIA_BUTTON.equals(handedOn.getAction()));
    assertEquals(WalkmanService.class.getName(), handedOn.getComponent().getClassName());
    // Robolectric does not run a started service on its own, so the handed-on intent is delivered
    // to the service as a start command.
    walkman.controller.withIntent(handedOn).startCommand(0, 2);
    walkman.idle();
    // Play/pause on a playing song pauses it, tagged as a client event.
    assertEquals(Arrays.asList("PAUSE 0 CLIENT_EVENT"), walkman.observer.take());
    assertEquals(State.PAUSE, walkman.binder.getState());
  }

  @Test
  public void listModeStopsAfterTheLastSongAndSingleLoopRepeats() throws Exception {
    walkman.playAlbum(WalkmanFixture.album("list", 200, 300), PlayMode.LIST);
    walkman.observer.take();
    // The songs last 200 and 300, so these runs take each one to its end.
    walkman.play(200);
    walkman.play(300);
    // In LIST mode the end of the last song stops playback, with the index back at song 0.
    assertEquals(Arrays.asList("PLAY_OVER 0", "PREPARING 1", "PLAY_START 1", "PLAY_OVER 1",
        "STOP 0"), walkman.observer.take());
    assertEquals(State.IDLE, walkman.binder.getState());

    walkman.binder.getPlayControl().setPlayMode(PlayMode.SINGLE_LOOP);
    walkman.binder.play();
    walkman.idle();
    // After song 0 ends, SINGLE_LOOP prepares the same song again instead of moving on.
    walkman.play(200);
    assertEquals(Arrays.asList("PLAYMODE SINGLE_LOOP", "PREPARING 0", "PLAY_START 0",
        "PLAY_OVER 0", "PREPARING 0", "PLAY_START 0"), walkman.observer.take());
  }

  @Test
  public void aSongThatCannotPlayIsSkippedUntilNoneCan() throws Exception {
    Album album = WalkmanFixture.album("bad", 200, 300);
    // Robolectric's media player throws this IOException when it is given the first song's source,
    // so that song fails to prepare.
    ShadowMediaPlayer.addException(
        DataSource.toDataSource(album.songs.get(0).songBase.sources.get(0).uri),
        new IOException("no such song"));
    walkman.playAlbum(album, PlayMode.LIST_LOOP);
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE bad", "PREPARING 0", "PREPARE_FAIL 0",
        "PREPARING 1", "PLAY_START 1"), walkman.observer.take());

    // With no source left, song 1 fails too. With every song failing, the service stops at the
    // last one tried rather than looping.
    album.songs.get(1).songBase.sources.clear();
    walkman.binder.playAlbum(album, 0);
    walkman.idle();
    assertEquals(Arrays.asList("ALBUM_CHANGE bad", "PREPARING 0", "PREPARE_FAIL 0",
        "PREPARING 1", "PREPARE_FAIL 1", "STOP 1"), walkman.observer.take());
    assertEquals(State.IDLE, walkman.binder.getState());
  }

  @Test
  public void playingHoldsLastingAudioFocusOnTheMusicStream() throws Exception {
    walkman.playAlbum(WalkmanFixture.album("focus", 200), PlayMode.LIST_LOOP);
    ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager) RuntimeEnvironment
        .getApplication().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
    assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
    // AUDIOFOCUS_GAIN asks for focus of unknown length, not transient focus.
    assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
  }

  @Test
  public void lostAudioFocusAndCallsPauseUntilTheyAreOver() throws Exception {
    walkman.playAlbum(WalkmanFixture.album("focus", 200), PlayMode.LIST_LOOP);
    walkman.observer.take();
    Context app = RuntimeEnvironment.getApplication();
    AudioManager.OnAudioFocusChangeListener focus = shadowOf(
        (AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    walkman.idle();
    app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    walkman.idle();
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    walkman.idle();
    // Focus coming back while the phone rings does not resume playback. Only the end of the call
    // does, which gives the single RESUME.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    walkman.idle();
    assertEquals(State.PAUSE, walkman.binder.getState());
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    walkman.idle();
    assertEquals(Arrays.asList("PAUSE 0 ENVIRONMENT_EVENT", "RESUME 0"), walkman.observer.take());

    // A pause the user asked for is not undone by losing and then regaining focus.
    walkman.binder.getPlayControl().pause();
    walkman.idle();
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    walkman.idle();
    assertEquals(State.PAUSE, walkman.binder.getState());
  }

  @Test
  public void onMobileDataTheSongWaitsForTheUsersYes() throws Exception {
    WalkmanFixture.setNetwork(ConnectivityManager.TYPE_MOBILE);
    walkman.playAlbum(WalkmanFixture.album("mobile", 200), PlayMode.LIST_LOOP);
    // On mobile data the song stays PREPARING, and a warning dialog is started instead of
    // playback.
    assertEquals(State.PREPARING, walkman.binder.getState());
    Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(WalkmanDialogActivity.class.getName(), dialog.getComponent().getClassName());

    ActivityController<WalkmanDialogActivity> controller =
        Robolectric.buildActivity(WalkmanDialogActivity.class, dialog).setup();
    WalkmanDialogActivity activity = controller.get();
    assertEquals(activity.getString(R.string.p4_walkman_2g_no_flow_hint_p1),
        ((TextView) activity.findViewById(R.id.phoenix_alert_dialog_alertTitle)).getText().toString());
    Button play = (Button) activity.findViewById(R.id.phoenix_alert_dialog_positiveButton);
    assertEquals(activity.getString(R.string.p4_walkman_play), play.getText().toString());
    // The neutral button is hidden, leaving only the play choice and the negative choice.
    assertEquals(android.view.View.GONE,
        activity.findViewById(R.id.phoenix_alert_dialog_neutralButton).getVisibility());
    play.performClick();
    walkman.idle();
    // Choosing play closes the dialog and starts the waiting song.
    assertTrue(activity.isFinishing());
    assertEquals(State.PLAYING, walkman.binder.getState());
  }

  @Test
  public void aRefusedMobileDataWarningLetsALaterPlayStartTheSong() throws Exception {
    WalkmanFixture.setNetwork(ConnectivityManager.TYPE_MOBILE);
    walkman.playAlbum(WalkmanFixture.album("mobile", 200), PlayMode.LIST_LOOP);
    Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // Turned while it shows: the recreated dialog answers its buttons.
    WalkmanDialogActivity activity =
        Robolectric.buildActivity(WalkmanDialogActivity.class, dialog).setup().recreate().get();
    activity.findViewById(R.id.phoenix_alert_dialog_negativeButton).performClick();
    walkman.idle();
    // Refusing stops the song, which is reported as STOP 0, and leaves the service IDLE.
    assertEquals(State.IDLE, walkman.binder.getState());

    walkman.binder.play();
    walkman.idle();
    // A later play prepares and starts the same song.
    assertEquals(Arrays.asList("INIT", "ALBUM_CHANGE mobile", "PREPARING 0", "STOP 0",
        "PREPARING 0", "PLAY_START 0"), walkman.observer.take());
    assertEquals(State.PLAYING, walkman.binder.getState());
  }
}
