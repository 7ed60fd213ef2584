package android.media;

import android.content.Context;

/**
 * The audio manager of the web download process: the pages it loads play their media silently in
 * the background, so their requests for audio focus are granted without taking the focus from
 * what the user is listening to.
 */
public class NoAudioFocusAudioManager extends AudioManager {

  public NoAudioFocusAudioManager(Context context) {
    super(context);
  }

  @Override
  public int requestAudioFocus(OnAudioFocusChangeListener l, int streamType, int durationHint) {
    return AUDIOFOCUS_REQUEST_GRANTED;
  }

  @Override
  public int requestAudioFocus(AudioFocusRequest focusRequest) {
    return AUDIOFOCUS_REQUEST_GRANTED;
  }

  @Override
  public int abandonAudioFocus(OnAudioFocusChangeListener l) {
    return AUDIOFOCUS_REQUEST_GRANTED;
  }

  @Override
  public int abandonAudioFocusRequest(AudioFocusRequest focusRequest) {
    return AUDIOFOCUS_REQUEST_GRANTED;
  }
}
