/*
 * Watches device conditions that affect playback (audio focus, phone calls, headset unplugging,
 * removed media, audio becoming noisy and network type) and turns each into an EnvironmentEvent
 * sent to one listener. start() requests audio focus on API 8 and later, registers a single
 * broadcast receiver and records the current network type; stop() gives up focus and unregisters
 * the receiver and the call-state listener. Focus loss, an active call and lost network are also
 * kept in a shared pendingEvents set: added on the bad event, removed on recovery. Events raised
 * with no listener set are dropped, though the pending set still changes.
 */
package com.brarofen.walkman.controller;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brarofen.base.utils.NetworkUtil;

import java.util.HashSet;
import java.util.Set;

public class EnvironmentManager {

  public interface EnvironmentListener {

    void onEnvironmentEvent(EnvironmentEvent event);
  }

  /**
   * Only AUDIO_FOCUS_LOSS, CALL_ON and NET_NONE are ever put into pendingEvents; the others are
   * reported and not remembered.
   */
  public enum EnvironmentEvent {
    AUDIO_FOCUS_GAIN, AUDIO_FOCUS_LOSS, CALL_ON, CALL_OFF,
    HEADSET_OFF, MEDIA_UNMOUNTED, AUDIO_NOISY, NET_2G, NET_WIFI, NET_NONE
  }

  /**
   * Inner, non-static class so its focus callback can update the outer pendingEvents and read the
   * outer listener; the API 8 target matches the FROYO check in start().
   */
  @TargetApi(8)
  public class AudioFocusHandler {

    private AudioManager.OnAudioFocusChangeListener focusListener
        = new AudioManager.OnAudioFocusChangeListener() {
          @Override
          public void onAudioFocusChange(int focusChange) {
            // A loss stays pending until the focus comes back.
            EnvironmentEvent event;
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
              pendingEvents.remove(EnvironmentEvent.AUDIO_FOCUS_LOSS);
              event = EnvironmentEvent.AUDIO_FOCUS_GAIN;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
              pendingEvents.add(EnvironmentEvent.AUDIO_FOCUS_LOSS);
              event = EnvironmentEvent.AUDIO_FOCUS_LOSS;
            } else {
              // Any other focus change, such as a loss that allows ducking, sends no event and
              // leaves the pending set as it is.
              return;
            }
            if (listener != null) {
              listener.onEnvironmentEvent(event);
            }
          }
        };

    public AudioManager.OnAudioFocusChangeListener getAudioFocusChangeListener() {
      return focusListener;
    }
  }

  private Context context;
  private IntentFilter intentFilter;
  private BroadcastReceiver receiver;
  private TelephonyManager telephonyManager;
  private AudioFocusHandler audioFocusHandler;
  private AudioManager audioManager;
  private EnvironmentListener listener;

  // flag marking current pending events
  private Set<EnvironmentEvent> pendingEvents = new HashSet<EnvironmentEvent>();

  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private Reason reason;
  // whether the headset was plugged in at the last headset broadcast
  private boolean headsetPlugged;
  // last time network type
  private int networkType;

  /**
   * Both static accessors return the live fields, not copies, so changes made through the returned
   * set change what hasPendingEvents reports.
   */
  public static EnvironmentListener getListener(EnvironmentManager manager) {
    return manager.listener;
  }

  public static Set getPendingEvents(EnvironmentManager manager) {
    return manager.pendingEvents;
  }

  public EnvironmentManager(Context context) {
    this.context = context;
  }

  public void start() {
    // start audio focus handler if applicable
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      audioFocusHandler = new AudioFocusHandler();
      audioManager = (AudioManager) context.getApplicationContext()
          .getSystemService(Context.AUDIO_SERVICE);
      audioManager.requestAudioFocus(audioFocusHandler.getAudioFocusChangeListener(),
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    }
    registerReceiver();
    // Taken after registering, so a later connectivity broadcast raises an event only if the type
    // differs from the one seen at start.
    networkType = NetworkUtil.getNetworkType();
  }

  public void stop() {
    // abandon audio focus handler
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      audioManager.abandonAudioFocus(audioFocusHandler.getAudioFocusChangeListener());
    }
    // audioFocusHandler is kept, so a later start() replaces it with a new handler and listener.
    audioManager = null;
    unregisterReceiver();
  }

  private void registerReceiver() {
    // Keeps repeated start() calls from registering a second receiver; the filter below is built
    // once and reused after a restart.
    if (receiver != null) {
      return;
    }
    receiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
          // Call-state listening begins lazily on the first phone-state broadcast and only once
          // until unregisterReceiver clears telephonyManager; the broadcast itself raises no
          // event, calls are reported by phoneStateListener.
          if (telephonyManager == null) {
            telephonyManager
                = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
          }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
          int state = intent.getExtras().getInt("state");
          // A state of 0 means unplugged. HEADSET_OFF fires only on a plugged-to-unplugged change;
          // since headsetPlugged starts false, a first broadcast saying unplugged only sets the
          // flag.
          if (state == 0 && headsetPlugged && listener != null) {
            listener.onEnvironmentEvent(EnvironmentEvent.HEADSET_OFF);
          }
          headsetPlugged = state != 0;
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
            || Intent.ACTION_MEDIA_EJECT.equals(action)) {
          // Unmount and eject both map to MEDIA_UNMOUNTED, which is never kept as pending.
          if (listener != null) {
            listener.onEnvironmentEvent(EnvironmentEvent.MEDIA_UNMOUNTED);
          }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
          if (listener != null) {
            listener.onEnvironmentEvent(EnvironmentEvent.AUDIO_NOISY);
          }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
          int currentNetworkType = NetworkUtil.getNetworkType();
          // Only reports changes; -1 means no network and adds a pending NET_NONE, which mobile (2G)
          // or Wi-Fi clears. Other types update networkType silently.
          if (currentNetworkType != networkType) {
            EnvironmentEvent netEvent = null;
            if (currentNetworkType == -1) {
              pendingEvents.add(EnvironmentEvent.NET_NONE);
              netEvent = EnvironmentEvent.NET_NONE;
            } else if (currentNetworkType == ConnectivityManager.TYPE_MOBILE) {
              pendingEvents.remove(EnvironmentEvent.NET_NONE);
              netEvent = EnvironmentEvent.NET_2G;
            } else if (currentNetworkType == ConnectivityManager.TYPE_WIFI) {
              pendingEvents.remove(EnvironmentEvent.NET_NONE);
              netEvent = EnvironmentEvent.NET_WIFI;
            }
            if (listener != null && netEvent != null) {
              listener.onEnvironmentEvent(netEvent);
            }
            networkType = currentNetworkType;
          }
        }
      }
    };
    if (intentFilter == null) {
      intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
      intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
      intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }
    context.registerReceiver(receiver, intentFilter);
  }

  public void unregisterReceiver() {
    if (receiver == null) {
      return;
    }
    if (telephonyManager != null && phoneStateListener != null) {
      // Stops listening to call state.
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
      telephonyManager = null;
    }
    context.unregisterReceiver(receiver);
    // Cleared so a later registerReceiver builds and registers a fresh receiver.
    receiver = null;
  }

  public void setListener(EnvironmentListener listener) {
    this.listener = listener;
  }

  PhoneStateListener phoneStateListener
      = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
          // A call stays pending from ringing or off-hook until the line is idle again.
          EnvironmentEvent event;
          // Example: ringing adds CALL_ON and reports it; going off-hook adds it again (no change
          // to the set) and reports CALL_ON again; idle then removes it and reports CALL_OFF. Idle
          // with no call pending reports nothing.
          if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (!pendingEvents.remove(EnvironmentEvent.CALL_ON)) {
              return;
            }
            event = EnvironmentEvent.CALL_OFF;
          } else {
            pendingEvents.add(EnvironmentEvent.CALL_ON);
            event = EnvironmentEvent.CALL_ON;
          }
          if (listener != null) {
            listener.onEnvironmentEvent(event);
          }
        }
      };

  /**
   * True while a focus loss, a call or lost network has not yet been recovered or cleared.
   */
  public boolean hasPendingEvents() {
    return !pendingEvents.isEmpty();
  }

  /**
   * Drops the markers without any event; after this, going idle sends no CALL_OFF, while focus
   * gain and network changes still report.
   */
  public void clearPendingEvents() {
    pendingEvents.clear();
  }

  //flag on the pending reason
  public Reason getReason() {
    return reason;
  }

  public void setReason(Reason reason) {
    this.reason = reason;
  }

}
