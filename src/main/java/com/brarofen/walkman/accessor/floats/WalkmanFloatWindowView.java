/*
 * Binds a Song to the title, author, duration, cover and seek bar, formats seconds as minutes and
 * seconds, and sends button taps and the released seek position to a PlayerListener. bindSong must
 * come before updateProgress for the duration limit to apply. setListener must be called before
 * the user can touch any control, because each handler calls the listener directly.
 */
package com.brarofen.walkman.accessor.floats;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Song;
import com.brarofen.image.view.AsyncImageView;

/**
 * Expanded player panel showing cover, title, author, transport buttons and a seek bar. All input
 * is handed to its PlayerListener.
 */
public class WalkmanFloatWindowView extends RelativeLayout {

  private AsyncImageView coverImage;

  private TextView titleText;
  private TextView authorText;

  private ImageView previousButton;
  private ImageView nextButton;
  private ImageView playButton;

  private TextView progressText;
  private TextView durationText;
  private SeekBar progressBar;

  /**
   * Last bound song; updateProgress uses its duration as the upper limit.
   */
  private Song song;
  private PlayerListener listener;

  public static WalkmanFloatWindowView newInstance(Context context) {
    return (WalkmanFloatWindowView) LayoutInflater.from(context)
        .inflate(R.layout.p4_player_walkman_float_window_layout, null);
  }

  public WalkmanFloatWindowView(Context context) {
    super(context);
  }

  public WalkmanFloatWindowView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WalkmanFloatWindowView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    initViews();
  }

  private void initViews() {
    coverImage = (AsyncImageView) findViewById(R.id.walkman_cover_iv);
    coverImage.setImageResource(R.drawable.walkman_cover_default);
    coverImage.setDefaultImmediately(false);
    titleText = (TextView) findViewById(R.id.walkman_song_title_text);
    authorText = (TextView) findViewById(R.id.walkman_song_author_text);
    nextButton = (ImageView) findViewById(R.id.walkman_next_btn);
    previousButton = (ImageView) findViewById(R.id.walkman_previous_btn);
    playButton = (ImageView) findViewById(R.id.walkman_play_btn);
    progressText = (TextView) findViewById(R.id.walkman_progress_text);
    durationText = (TextView) findViewById(R.id.walkman_duration_text);
    progressBar = (SeekBar) findViewById(R.id.walkman_progress_seekbar);

    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPlayPauseClick();
      }
    });

    nextButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onNextClick();
      }
    });

    previousButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPreviousClick();
      }
    });

    coverImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCoverClick();
      }
    });

    // the position is handed on once the user lets go of the bar
    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onProgressChanged(seekBar.getProgress());
      }
    });
  }

  /**
   * Null leaves the earlier song and the views unchanged. A missing name or author shows the blank
   * placeholder strings; a missing songBase keeps the old duration text and seek bar maximum.
   * Duration is read as seconds by formatTime and also becomes the seek bar maximum.
   */
  public void bindSong(Song song) {
    if (song == null) {
      return;
    }
    this.song = song;
    if (song.songBase != null && !TextUtils.isEmpty(song.songBase.name)) {
      titleText.setText(song.songBase.name);
    } else {
      titleText.setText(R.string.p4_walkman_song_blank_text);
    }
    if (song.songDetail != null && !TextUtils.isEmpty(song.songDetail.getAuthorsName())) {
      authorText.setText(song.songDetail.getAuthorsName());
    } else {
      authorText.setText(R.string.p4_walkman_singer_blank_text);
    }

    if (song.songBase != null) {
      durationText.setText(formatTime(song.songBase.duration));
      progressBar.setMax(song.songBase.duration);
    }

    // Without a cover URL the default cover is set, so an earlier song's cover does not stay.
    if (song.songDetail != null && !TextUtils.isEmpty(song.songDetail.originAlbumCover)) {
      coverImage.loadImage(song.songDetail.originAlbumCover, R.drawable.walkman_cover_default);
    } else {
      coverImage.setImageResource(R.drawable.walkman_cover_default);
    }
  }

  /**
   * The pause icon shows while preparing or playing; every other state shows play.
   */
  public void updatePlayButton(State state) {
    if (state == State.PREPARING || state == State.PLAYING) {
      playButton.setImageResource(R.drawable.ic_walkman_pause_style);
    } else {
      playButton.setImageResource(R.drawable.ic_walkman_play_style);
    }
  }

  /**
   * Clamps to the bound song's duration, so duration 200 and progress 205 shows 3:20 with the bar
   * full. With no song bound the value passes through unchanged.
   */
  public void updateProgress(int progress) {
    if (song != null && song.songBase != null && progress > song.songBase.duration) {
      progress = song.songBase.duration;
    }
    progressText.setText(formatTime(progress));
    progressBar.setProgress(progress);
  }

  public void setListener(PlayerListener listener) {
    this.listener = listener;
  }

  /**
   * Minutes do not roll over into hours, so 3725 gives 62:05; seconds below 10 get a leading zero,
   * so 65 gives 1:05.
   */
  private static String formatTime(int timeInSecond) {
    StringBuilder builder = new StringBuilder();
    int minute = timeInSecond / 60;
    builder.append(minute).append(":");
    int second = timeInSecond % 60;
    if (second < 10) {
      builder.append("0");
    }
    builder.append(second);
    return builder.toString();
  }

  /**
   * onProgressChanged receives the seek bar position in the units of its maximum, the song
   * duration set in bindSong.
   */
  public interface PlayerListener {

    void onPlayPauseClick();

    void onNextClick();

    void onPreviousClick();

    void onCoverClick();

    void onProgressChanged(int progress);
  }

}
