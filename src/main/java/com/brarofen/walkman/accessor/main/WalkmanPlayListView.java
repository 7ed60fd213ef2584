/*
 * Shows the current album as a scrolling list: a header with the album cover, the album name and a
 * play-mode button, followed by one row per song. Callers push state in through setPlayMode or
 * updateForAlbum, setAlbumAndIndex, setIndex and setPlaying. Each change re-renders the rows
 * through the inner adapter, which reads the album, index and playing fields it shares with the
 * outer view. User taps flow back out through PlayListListener: a song tap reports its zero-based
 * index, a play-mode tap reports the next mode, and a header tap launches the album's intent URI.
 * setPlayMode or updateForAlbum must run before the play-mode button is tapped, because the
 * cycling code reads playModeState, which starts as null.
 */
package com.brarofen.walkman.accessor.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.controller.PlayMode;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.image.view.AsyncImageView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import common.AlbumUtils;
import common.HeaderViewAdapter;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * The View of Walkman Play List View
 */
public class WalkmanPlayListView extends FrameLayout {

  /**
   * Pairs each controller PlayMode with its button icon, its label string resource and a short
   * name for logs. The declaration order is also the order in which the play-mode button cycles
   * through the states.
   */
  public enum PlayModeState {
    LIST_LOOP_STATE(PlayMode.LIST_LOOP, R.drawable.walkman_playmode_loop, R.string.p4_walkman_playmode_list_loop, "cycle"),
    RANDOM_STATE(PlayMode.RANDOM, R.drawable.walkman_playmode_shuffle, R.string.p4_walkman_playmode_random, "shuffle"),
    SINGLE_LOOP_STATE(PlayMode.SINGLE_LOOP, R.drawable.walkman_playmode_repeat, R.string.p4_walkman_playmode_single_loop, "repeat"),
    LIST_STATE(PlayMode.LIST, R.drawable.walkman_playmode_order, R.string.p4_walkman_playmode_list, "default");

    private PlayMode playMode;
    private int drawableRes;
    private int nameRes;
    private String logName;

    PlayModeState(PlayMode playMode, int drawableRes, int nameRes, String logName) {
      this.playMode = playMode;
      this.drawableRes = drawableRes;
      this.nameRes = nameRes;
      this.logName = logName;
    }

    public PlayMode getPlayMode() {
      return playMode;
    }

    public int getDrawable() {
      return drawableRes;
    }

    public int getName() {
      return nameRes;
    }

    public String getLogName() {
      return logName;
    }

  }

  /**
   * Receives user actions from the list. The view calls it only after one has been set with
   * setListener.
   */
  public interface PlayListListener {
    void onPlayModeChanged(PlayMode playMode);
    void onIndexChanged(int index);
  }

  /**
   * Builds the song rows from the outer view's album and marks the row at the outer index as the
   * current one. A null album or a null song list yields zero rows.
   */
  class PlayListAdapter extends BaseAdapter {

    private PlayListAdapter() {
    }

    @Override
    public int getCount() {
      if (album == null || album.songs == null) {
        return 0;
      }
      return album.songs.size();
    }

    @Override
    public Object getItem(int position) {
      if (album == null || album.songs == null) {
        return null;
      }
      return album.songs.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled, so every branch below must reset visibility, text color, animation and
      // selection rather than rely on the freshly inflated defaults.
      View view = convertView;
      if (view == null) {
        view = ViewUtils.inflate(parent, R.layout.p4_player_walkman_playlist_item_layout);
      }
      TextView indexText = (TextView) view.findViewById(R.id.walkman_song_index_text);
      indexText.setText(String.valueOf(position + 1));
      Song song = (Song) getItem(position);
      TextView titleText = (TextView) view.findViewById(R.id.walkman_song_title_text);
      titleText.setText(song == null || song.songBase == null || TextUtils.isEmpty(song.songBase.name) ? "" : song.songBase.name);
      TextView authorText = (TextView) view.findViewById(R.id.walkman_song_author_text);
      String authorTextValue = "";
      String albumNameValue = "";
      // The album name is taken only when an author string is present, so a song with an album but
      // no author still shows the blank-singer text. With author A and album B, the line reads A,
      // then the divider string, then B.
      if (song != null && song.songDetail != null && !TextUtils.isEmpty(song.songDetail.getAuthorsName())) {
        authorTextValue = song.songDetail.getAuthorsName();
        albumNameValue = song.songDetail.originAlbum;
      }
      if (!TextUtils.isEmpty(albumNameValue)) {
        authorTextValue += getContext().getString(R.string.p4_walkman_singer_album_divider) + albumNameValue;
      }
      authorText.setText(TextUtils.isEmpty(authorTextValue) ? GlobalConfig.getAppContext().getResources().getString(R.string.p4_walkman_singer_blank_text) : authorTextValue);
      ImageView playLogo = (ImageView) view.findViewById(R.id.walkman_playing_hint_iv);
      // The current row swaps its number for the animated hint. The hint image is set on every
      // bind, and the loop runs only while playing and is stopped otherwise, so a paused track
      // shows the hint without motion.
      if (position == index) {
        playLogo.setVisibility(View.VISIBLE);
        playLogo.setImageResource(R.drawable.anim_walkman_play_hint);
        AnimationDrawable ad = (AnimationDrawable) playLogo.getDrawable();
        ad.setOneShot(false);
        if (playing && !ad.isRunning()) {
          ad.run();
        } else if (!playing) {
          ad.stop();
        }
        titleText.setTextColor(getContext().getResources().getColor(R.color.walkman_color));
      } else {
        playLogo.setVisibility(View.GONE);
        // A recycled view may still hold a running hint animation from a row that used to be
        // current, so that animation is stopped even though the view is now hidden.
        Drawable draw = playLogo.getDrawable();
        if (draw instanceof AnimationDrawable) {
          AnimationDrawable ad = (AnimationDrawable) draw;
          if (ad.isRunning()) {
            ad.stop();
          }
        }
        titleText.setTextColor(getContext().getResources().getColor(R.color.walkman_heavy_text_color));
      }
      // Only the current row hides its number and marks its title selected; every other row
      // restores both.
      if (position == index) {
        indexText.setVisibility(View.GONE);
        titleText.setSelected(true);
      } else {
        indexText.setVisibility(View.VISIBLE);
        titleText.setSelected(false);
      }
      return view;
    }
  }

  /**
   * This state is shared with the adapter: album supplies the rows, index is the zero-based
   * current song, and playing drives the hint animation.
   */
  private Album album;
  /**
   * Stays null until setPlayMode first runs.
   */
  private PlayModeState playModeState;
  private int index;
  private boolean playing;
  private PlayListListener listener;

  private RelativeLayout rootLayout;
  private ListView playList;
  private PlayListAdapter adapter;
  private RelativeLayout headView;
  private TextView playModeText;
  private TextView commentText;
  private AsyncImageView coverImage;

  // Accessors used by the item and play mode click listeners.
  public static void openAlbumIntentOf(WalkmanPlayListView view) {
    view.openAlbumIntent();
  }

  public static PlayListListener getListenerOf(WalkmanPlayListView view) {
    return view.listener;
  }

  public static PlayModeState getPlayModeStateOf(WalkmanPlayListView view) {
    return view.playModeState;
  }

  public WalkmanPlayListView(Context context) {
    super(context);
    initViews();
  }

  public WalkmanPlayListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public WalkmanPlayListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  /**
   * Inflates the root layout into this frame, then wraps the song adapter in HeaderViewAdapter
   * with the header view as its single header. The comment text, the cover and the play-mode
   * button are looked up from the header view, not from the root.
   */
  private void initViews() {
    rootLayout = (RelativeLayout) ViewUtils.inflate(this, R.layout.p4_player_walkman_playlist_layout);
    addView(rootLayout);
    playList = (ListView) findViewById(R.id.walkman_play_list_view);
    adapter = new PlayListAdapter();
    headView = (RelativeLayout) ViewUtils.inflate(playList, R.layout.p4_player_walkman_playlist_headview_layout);
    List<View> headeViewList = new ArrayList<View>();
    headeViewList.add(headView);
    playList.setAdapter(new HeaderViewAdapter(headeViewList, null, adapter));
    playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // the header opens the album; a song is played
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats list position 0 as the header, so song i sits at position i + 1 and is
        // reported as i. For example, a tap on position 3 reports index 2.
        if (position == 0) {
          openAlbumIntent();
        } else if (listener != null) {
          listener.onIndexChanged(position - 1);
        }
      }
    });
    commentText = (TextView) headView.findViewById(R.id.walkman_playlist_comment_text);
    coverImage = (AsyncImageView) headView.findViewById(R.id.walkman_playlist_cover_iv);

    playModeText = (TextView) headView.findViewById(R.id.walkman_playmode_text);
    playModeText.setOnClickListener(new OnClickListener() {
      // each tap moves on to the next mode
      @Override
      public void onClick(View v) {
        PlayModeState[] states = PlayModeState.values();
        // The modulo wraps the cycle round: from LIST_STATE (ordinal 3) the next index is 4 % 4 =
        // 0, which is LIST_LOOP_STATE. The view updates itself first, then tells the listener.
        PlayModeState next = states[(playModeState.ordinal() + 1) % states.length];
        setPlayMode(next.getPlayMode());
        if (listener != null) {
          listener.onPlayModeChanged(next.getPlayMode());
        }
      }
    });
    onInitComplete();
  }

  private void onInitComplete() {
  }

  public void updateForAlbum(PlayMode playMode, Album album) {
    // INVISIBLE keeps the button's space in the header, so the header layout does not shift when
    // the mode is hidden for an album.
    if (AlbumUtils.hidesPlayMode(album)) {
      playModeText.setVisibility(View.INVISIBLE);
    } else {
      playModeText.setVisibility(View.VISIBLE);
    }
    setPlayMode(playMode);
  }

  public void setPlayMode(PlayMode playMode) {
    // Matches the enum by reference. If no state matches, playModeState keeps its previous value
    // and falls back to LIST_LOOP_STATE only when it was never set.
    for (PlayModeState state : PlayModeState.values()) {
      if (state.getPlayMode() == playMode) {
        this.playModeState = state;
        break;
      }
    }
    if (this.playModeState == null) {
      this.playModeState = PlayModeState.LIST_LOOP_STATE;
    }
    // Puts the icon in the left compound drawable slot, with no top, right or bottom drawable.
    playModeText.setCompoundDrawablesWithIntrinsicBounds(playModeState.getDrawable(), 0, 0, 0);
    playModeText.setText(playModeState.getName());
  }

  public void setAlbumAndIndex(Album album, int index) {
    // The header is rebound only for a new, non-null album instance, so passing null or the same
    // object keeps the current header and cover. The index is updated in every case.
    if (album != null && this.album != album) {
      this.album = album;
      // An album without a name shows a fixed placeholder text.
      commentText.setText(TextUtils.isEmpty(album.name) ? "Here is Comment" : album.name);
      if (!TextUtils.isEmpty(album.cover)) {
        // An empty cover URL sets the default drawable directly instead of starting a load.
        coverImage.loadImage(album.cover, R.drawable.walkman_cover_default);
      } else {
        coverImage.setImageResource(R.drawable.walkman_cover_default);
      }
    }
    setIndex(index);
  }

  public void setIndex(int index) {
    this.index = index;
    // Rebinds every visible row so the hint moves to the new index.
    adapter.notifyDataSetChanged();
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
    adapter.notifyDataSetChanged();
  }

  public void setSelection() {
    // Adds one for the header row, so index 0 scrolls to list position 1.
    playList.setSelection(index + 1);
  }

  public void setListener(PlayListListener listener) {
    this.listener = listener;
  }

  private void openAlbumIntent() {
    // A missing album or an empty intent string only shows a toast.
    if (album == null || TextUtils.isEmpty(album.albumIntent)) {
      Toast.makeText(GlobalConfig.getAppContext(), GlobalConfig.getAppContext().getResources().getString(R.string.p4_walkman_redirect_failed_no_info), Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      // Parses the stored string as an intent URI with no flags. An unparsable string and a
      // missing handler activity both end in the same toast.
      getContext().startActivity(Intent.parseUri(album.albumIntent, 0));
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      Toast.makeText(GlobalConfig.getAppContext(), GlobalConfig.getAppContext().getResources().getString(R.string.p4_walkman_redirect_failed_low_version), Toast.LENGTH_SHORT).show();
    } catch (URISyntaxException e) {
      e.printStackTrace();
      Toast.makeText(GlobalConfig.getAppContext(), GlobalConfig.getAppContext().getResources().getString(R.string.p4_walkman_redirect_failed_low_version), Toast.LENGTH_SHORT).show();
    }
  }
}
