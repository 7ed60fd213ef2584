/*
 * Drives the player screen from playback data: bindPlaybackState pushes a track, song, position,
 * cover and play state in that order, then reattaches the playback click handlers. The track
 * chooses the provider name, icon, action button, link text, seek-bar length and ProviderTheme
 * colours; the song fills the title, the singer and album line, the like icon and the singer menu.
 * The content area shows either a local album cover or the shared web view container kept by
 * WebViewManager. Button taps are forwarded to the PlayerCallback given to setListener, while
 * link, feedback, exit and menu items act directly on the context.
 */
package com.brarofen.walkman.accessor.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.ClipboardUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.aidl.ISongLikeListener;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.core.WalkmanService;
import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.ProviderInfo;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.SongSourceType;
import com.brarofen.walkman.model.Track;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.walkman.view.PopupWindowCompat;

import java.net.URISyntaxException;

import app.AppComponents;
import app.SongLikeManager;
import app.WebViewManager;
import com.brarofen.ripple_framework.util.ViewUtils;
import common.AlbumUtils;

/**
 * Player screen view that shows the current song, its provider track, playback controls and
 * popups. User actions are routed through the listeners set in initPopups and
 * initPlayerListeners.
 */
public class WalkmanContentView extends FrameLayout {

  private ImageView backButton;
  private ImageView playButton;
  private ImageView previousButton;
  private ImageView nextButton;
  private ImageView playlistButton;
  private ImageView refreshButton;
  private ImageView moreMenuButton;
  private ImageView likeButton;
  private TextView actionButton;
  private TextView songTitleText;
  private TextView songAuthorText;
  private TextView originUrlText;
  private AsyncImageView providerIcon;
  private TextView providerName;
  private SeekBar progressSeekBar;
  private FrameLayout contentLayout;
  private AsyncImageView localCover;
  private Animation rotateAnimation;

  /**
   * Popup contents and their items are built once in initPopups; singerMenuPopup is instead
   * recreated on each initPlayerListeners call.
   */
  private View linkPopupView;
  private PopupWindowCompat linkPopup;
  private View copyItem;
  private View openItem;
  private LinearLayout menuLayout;
  private PopupWindowCompat singerMenuPopup;
  private View moreMenuView;
  private PopupWindowCompat moreMenuPopup;
  private View exitItem;
  private View feedbackItem;
  private SlideSwitch widgetSwitch;
  private View logView;

  private RelativeLayout rootLayout;
  private Song song;
  /**
   * When null, the seek bar takes its length from the song, and the default provider look and
   * theme are shown.
   */
  private Track track;// may be null

  private OnClickListener songTextClickListener;
  private OnClickListener moreMenuClickListener;
  private OnClickListener originUrlClickListener;

  /**
   * Called without null checks by every forwarding click handler, so setListener must run before
   * the view can be tapped.
   */
  private PlayerCallback listener;

  private int pendingCount = 0;

  /**
   * Host-side actions; the view only forwards taps, apart from onMoreMenuClick, after which it
   * also opens its own menu popup, and onSeek, which carries the seek-bar position.
   */
  public static interface PlayerCallback {
    public void onBackClick();

    public void onPlayClick();

    public void onPlaylistClick();

    public void onPreviousClick();

    public void onNextClick();

    public void onRefreshClick();

    public void onMoreMenuClick();

    public void onLikeClick();
    
    public void onSeek(int progress);
    
    public void onWidgetSwitch(boolean on);
  }

  public WalkmanContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public WalkmanContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public WalkmanContentView(Context context) {
    super(context);
    initViews(context);
  }

  /**
   * Inflates the screen, looks up its views and builds the link and more-menu popups; the play,
   * next, previous, like, playlist and seek handlers are attached later, by bindPlaybackState, so
   * those controls do nothing before the first bind.
   */
  private void initViews(Context context) {
    rootLayout =
        (RelativeLayout) ViewUtils.inflate(this, R.layout.p4_player_walkman_content_view_layout);
    addView(rootLayout);
    findLayouts();

    providerIcon = (AsyncImageView) findViewById(R.id.walkman_provider_icon);
    providerName = (TextView) findViewById(R.id.walkman_provider_name);
    actionButton = (TextView) findViewById(R.id.walkman_action_btn);
    songTitleText = (TextView) findViewById(R.id.walkman_song_title_text);
    songAuthorText = (TextView) findViewById(R.id.walkman_song_author_text);
    likeButton = (ImageView) findViewById(R.id.walkman_like_btn);
    // Hidden from the start; updateLikeButton only swaps its image.
    likeButton.setVisibility(View.GONE);
    previousButton = (ImageView) findViewById(R.id.walkman_previous_btn);
    nextButton = (ImageView) findViewById(R.id.walkman_next_btn);
    playButton = (ImageView) findViewById(R.id.walkman_play_btn);
    progressSeekBar = (SeekBar) findViewById(R.id.walkman_progress_seekbar);
    backButton = (ImageView) findViewById(R.id.walkman_back_btn);
    playlistButton = (ImageView) findViewById(R.id.walkman_playlist_btn);
    moreMenuButton = (ImageView) findViewById(R.id.walkman_more_menu_btn);
    refreshButton = (ImageView) findViewById(R.id.walkman_refresh_btn);
    originUrlText = (TextView) findViewById(R.id.walkman_origin_url_text);
    contentLayout = (FrameLayout) findViewById(R.id.walkman_content_layout);
    localCover = (AsyncImageView) findViewById(R.id.walkman_content_local_cover);
    logView = findViewById(R.id.log_view);
    // Built in code as the content of the singer menu popup and filled by buildSingerMenu.
    menuLayout = new LinearLayout(getContext());
    menuLayout.setOrientation(LinearLayout.VERTICAL);
    menuLayout.setBackgroundResource(R.color.walkman_menu_bg_color);

    focusSongTitle();

    rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cycle_rotate);
    rotateAnimation.setInterpolator(new LinearInterpolator());

    localCover.setDefaultImmediately(true);

    // Runs last because it wires listeners onto the buttons found above and reads originUrlText
    // and moreMenuButton in its dismiss handlers.
    initPopups();
  }

  public void findLayouts() {
    View menuLayout = findViewById(R.id.walkman_menu_layout);
    View controlLayout = findViewById(R.id.walkman_control_layout);
    View providerLayout = findViewById(R.id.walkman_provider_layout);
  }

  /**
   * setTrack runs before setSong so that setSong falls back to the song's duration only when no
   * track is set, and updateCoverView runs after both because it reads the track's source type and
   * the song's cover. A song equal to the current one is skipped by setSong, so its menu is not
   * rebuilt, but the handlers and the singer popup are recreated on every call.
   */
  public void bindPlaybackState(Song song, int position, State state, Track track, Album album) {
    setTrack(track);
    setSong(song);
    setPlayProgress(position);
    updateCoverView();
    setState(state);
    initPlayerListeners();
    // INVISIBLE keeps the button's space, so the other controls do not shift when there is no
    // album.
    if (AlbumUtils.isEmpty(album)) {
      playlistButton.setVisibility(View.INVISIBLE);
    } else {
      playlistButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Pair with unregisterLikeListener; while registered, like changes redraw the icon of the song
   * on screen.
   */
  public void registerLikeListener() {
    SongLikeManager.getInstance().registerListener(songLikeListener);
  }

  public void unregisterLikeListener() {
    SongLikeManager.getInstance().unregisterListener(songLikeListener);
  }

  /**
   * Expects song and its songBase to be set and clientKey to be a decimal long, or Long.parseLong
   * throws NumberFormatException. Example: key 123 is looked up as song id 123L.
   */
  private void updateLikeButton() {
    if (!SystemUtil.aboveApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
      return;
    }
    boolean like = SongLikeManager.getInstance().isLiked(Long.parseLong(song.songBase.clientKey));
    if (like) {
      likeButton.setImageResource(R.drawable.walkman_btn_like_pressed);
    } else {
      likeButton.setImageResource(R.drawable.walkman_like_button);
    }
  }

  /**
   * Binder callbacks may arrive off the main thread, so each one only schedules a redraw rather
   * than touching views.
   */
  private ISongLikeListener.Stub songLikeListener = new ISongLikeListener.Stub() {
    @Override
    public void onBatchLikeChanged(long[] songIds) {
      refreshLikeButton();
    }

    @Override
    public void onLikeChanged(long songId) {
      refreshLikeButton();
    }

    @Override
    public void onLikeRemoved(long songId) {
      refreshLikeButton();
    }

    // the like button of the song shown is redrawn on the main thread
    private void refreshLikeButton() {
      // View.post runs the redraw on the UI thread; song is read there, at run time, and may still
      // be null if nothing was bound yet.
      post(new Runnable() {
        @Override
        public void run() {
          if (song != null) {
            updateLikeButton();
          }
        }
      });
    }
  };

  private void initPopups() {
    linkPopupView =
        ViewUtils.inflate(getContext(), R.layout.p4_player_walkman_link_popup_layout);
    // measure(0, 0) passes UNSPECIFIED specs, so the popup takes the content's natural size, fixed
    // at this point.
    linkPopupView.measure(0, 0);
    linkPopup =
        new PopupWindowCompat(linkPopupView, linkPopupView.getMeasuredWidth(),
            linkPopupView.getMeasuredHeight());
    // An empty background lets the popup close on outside touches on Android releases where
    // PopupWindow needs one for that.
    linkPopup.setBackgroundDrawable(new BitmapDrawable());
    linkPopup.setOutsideTouchable(true);
    // Clears the link's selected look however the popup was closed.
    linkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        originUrlText.setSelected(false);
      }
    });

    copyItem = linkPopupView.findViewById(R.id.copy_item);
    openItem = linkPopupView.findViewById(R.id.open_item);

    moreMenuView =
        ViewUtils.inflate(getContext(), R.layout.p4_player_walkman_more_popup_layout);
    moreMenuView.measure(0, 0);
    moreMenuPopup =
        new PopupWindowCompat(moreMenuView, moreMenuView.getMeasuredWidth(),
            moreMenuView.getMeasuredHeight());
    moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
    moreMenuPopup.setOutsideTouchable(true);
    moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        moreMenuButton.setSelected(false);
      }
    });

    exitItem = moreMenuView.findViewById(R.id.exit_item);
    feedbackItem = moreMenuView.findViewById(R.id.feedback_item);
    widgetSwitch = (SlideSwitch) moreMenuView.findViewById(R.id.walkman_widget_switch);

    copyItem = linkPopupView.findViewById(R.id.copy_item);
    openItem = linkPopupView.findViewById(R.id.open_item);

    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onBackClick();
      }
    });
    refreshButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onRefreshClick();
      }
    });

    // Tells the host first, then keeps the button selected until the popup's dismiss handler
    // clears it.
    moreMenuClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onMoreMenuClick();
        moreMenuButton.setSelected(true);
        moreMenuPopup.showAsDropDown(moreMenuButton);
      }
    };
    moreMenuButton.setOnClickListener(moreMenuClickListener);

    // the link of the track played opens a popup to copy or open it
    originUrlClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // No track or an empty link means no popup, which is what lets the copy and open items
        // below read track.uri directly.
        if (track == null || TextUtils.isEmpty(track.uri)) {
          return;
        }
        originUrlText.setSelected(true);
        linkPopup.showAsDropDown(originUrlText);
      }
    };
    originUrlText.setOnClickListener(originUrlClickListener);

    // exit stops the player and leaves its screen
    exitItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        moreMenuPopup.dismiss();
        // Stops the player service by explicit intent; the screen is finished only when the view's
        // context is an Activity.
        getContext().stopService(new Intent(getContext(), WalkmanService.class));
        if (getContext() instanceof Activity) {
          ((Activity) getContext()).finish();
        }
      }
    });
    feedbackItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        moreMenuPopup.dismiss();
        try {
          // If no installed activity handles the feedback link, the failure is shown as the
          // low-version toast.
          getContext().startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("ripple://feedback?type=GENERAL")));
        } catch (ActivityNotFoundException e) {
          showLowVersionToast();
        }
      }
    });
    widgetSwitch.setOnSwitchListener(new SlideSwitch.SwitchListener() {
      @Override
      public void onSwitchChanged(boolean isOn, boolean byUser) {
        // Programmatic changes from setWidgetSwitch pass byUser false, so the host is told only
        // about taps and never hears its own updates echoed back.
        if (byUser) {
          listener.onWidgetSwitch(isOn);
        }
      }
    });

    copyItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        linkPopup.dismiss();
        // track.uri was non-empty when the popup opened, since originUrlClickListener refuses to
        // show it otherwise.
        ClipboardUtil.copyText(track.uri);
      }
    });
    openItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        linkPopup.dismiss();
        try {
          // Any app that handles the link may open it; if none is found, the low-version toast
          // shows.
          getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(track.uri)));
        } catch (ActivityNotFoundException e) {
          showLowVersionToast();
        }
      }
    });
    // the provider's icon does what its action button does
    providerIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The action button is visible only after setTrack found provider info, so tapping the
        // icon of the default provider does nothing.
        if (actionButton.getVisibility() == View.VISIBLE) {
          actionButton.performClick();
        }
      }
    });
  }

  private void initPlayerListeners() {
    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPlayClick();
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
    likeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onLikeClick();
      }
    });
    playlistButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPlaylistClick();
      }
    });
    // the position is handed on once the user lets go of the bar
    progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in the units of the bar's max, which is the track or song duration.
        listener.onSeek(seekBar.getProgress());
      }
    });
    // Measured now, so the popup keeps the size of whatever menu buildSingerMenu last produced;
    // bindPlaybackState calls setSong before this, so a new song's menu is the one measured here.
    menuLayout.measure(0, 0);
    singerMenuPopup =
        new PopupWindowCompat(menuLayout, menuLayout.getMeasuredWidth(),
            menuLayout.getMeasuredHeight());
    singerMenuPopup.setBackgroundDrawable(new BitmapDrawable());
    singerMenuPopup.setOutsideTouchable(true);
    // Closing the popup selects and refocuses the title, as initViews does.
    singerMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        focusSongTitle();
      }
    });

    // the song's title and singer open the menu of its singers and album
    songTextClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shared by title and author, with the popup dropped below whichever of the two was
        // tapped.
        singerMenuPopup.showAsDropDown(v);
      }
    };
    songTitleText.setOnClickListener(songTextClickListener);
    songAuthorText.setOnClickListener(songTextClickListener);
  }

  /**
   * Rebuilds the menu as one item per singer intent whose data carries a non-empty
   * walkmanSingerName, with dividers between them, then a divider and the album item. Example: two
   * usable singer intents give item, divider, item, divider, album; none give the album item
   * alone. Without a song or song detail the old menu stays.
   */
  private void buildSingerMenu() {
    if (song == null || song.songDetail == null) {
      return;
    }
    menuLayout.removeAllViews();
    for (String intentString : song.songDetail.singerIntents) {
      try {
        Intent intent = Intent.parseUri(intentString, 0);
        Uri data = intent.getData();
        // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs, which
        // is caught below along with malformed strings from parseUri.
        String name = data.getQueryParameter("walkmanSingerName");
        if (!TextUtils.isEmpty(name)) {
          // A divider goes in front of every singer item except the first.
          if (menuLayout.getChildCount() > 0) {
            View divider =
                ViewUtils.inflate(menuLayout, R.layout.p4_player_walkman_menu_divider);
            menuLayout.addView(divider);
          }
          TextView item =
              (TextView) ViewUtils.inflate(menuLayout, R.layout.p4_player_walkman_menu_item);
          item.setText(getResources().getString(R.string.view) + name);
          item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              singerMenuPopup.dismiss();
              try {
                getContext().startActivity(intent);
              } catch (ActivityNotFoundException e) {
                showLowVersionToast();
              }
            }
          });
          menuLayout.addView(item);
        }
      } catch (URISyntaxException e) {
        // A bad entry is logged and skipped; the loop continues with the next one.
        e.printStackTrace();
      } catch (UnsupportedOperationException e) {
        e.printStackTrace();
      }
    }
    if (menuLayout.getChildCount() > 0) {
      View divider = ViewUtils.inflate(menuLayout, R.layout.p4_player_walkman_menu_divider);
      menuLayout.addView(divider);
    }
    TextView albumItem =
        (TextView) ViewUtils.inflate(menuLayout, R.layout.p4_player_walkman_menu_item);
    albumItem.setText(getResources().getString(R.string.p4_walkman_menu_item_album_text));
    albumItem.setOnClickListener(new OnClickListener() {
      // opens the album the song is of
      @Override
      public void onClick(View v) {
        // The song is read again at tap time, since setSong may have replaced it after the menu
        // was built.
        singerMenuPopup.dismiss();
        if (song == null || song.songDetail == null
            || TextUtils.isEmpty(song.songDetail.originAlbumIntent)) {
          showNoInfoToast();
          return;
        }
        try {
          getContext().startActivity(Intent.parseUri(song.songDetail.originAlbumIntent, 0));
        } catch (URISyntaxException e) {
          showLowVersionToast();
        } catch (ActivityNotFoundException e) {
          showLowVersionToast();
        }
      }
    });
    menuLayout.addView(albumItem);
  }

  /**
   * Turns a buffered percentage into seek-bar units. Example: max 240000 and 50 give 120000. The
   * product is computed in int, so it overflows once max times the percentage passes
   * Integer.MAX_VALUE, for instance max above 21474836 at 100.
   */
  public void setBufferProgress(int bufferProgress) {
    int buffered = (progressSeekBar.getMax() * bufferProgress) / 100;
    progressSeekBar.setSecondaryProgress(buffered);
  }

  public void setSong(Song song) {
    // Null is ignored, as is a song equal to the current one by Song.equals, which leaves the
    // text, like icon and menu as they are.
    if (song == null || song.equals(this.song)) {
      return;
    }
    this.song = song;
    
    // set song name if possible
    if (this.song.songBase != null && !TextUtils.isEmpty(this.song.songBase.name)) {
      songTitleText.setText(this.song.songBase.name);
    } else {
      songTitleText.setText(R.string.p4_walkman_song_blank_text);
    }
    songTitleText.setSelected(true);

    // set song author name if possible
    if (this.song.songDetail != null && !TextUtils.isEmpty(this.song.songDetail.getAuthorsName())) {
      songAuthorText.setText(this.song.songDetail.getAuthorsName());
    } else {
      songAuthorText.setText(R.string.p4_walkman_singer_blank_text);
    }

    // set album name if possible
    if (this.song.songDetail != null && !TextUtils.isEmpty(this.song.songDetail.originAlbum)) {
      // The album is appended after the divider string, so the line reads the authors, or the
      // blank-singer text, then the divider and the album.
      songAuthorText.append(GlobalConfig.getAppContext().getResources()
          .getString(R.string.p4_walkman_singer_album_divider) + this.song.songDetail.originAlbum);
    }

    // A set track's duration wins; the song's length is used only while no track is shown.
    if (this.song.songBase != null && track == null) {
      progressSeekBar.setMax(this.song.songBase.duration);
    }

    updateLikeButton();
    // Refills the menu content only; the popup's size was measured in initPlayerListeners.
    buildSingerMenu();
  }

  public void setPlayProgress(int progress) {
    // Progress beyond the track duration is clamped to the track duration.
    if (track != null && progress > track.duration) {
      progress = track.duration;
    }
    // With no track nothing is clamped here, and SeekBar keeps the value within 0 to its max.
    progressSeekBar.setProgress(progress);
  }

  /**
   * Ignored with no track or when the bar already has this length; otherwise the duration is
   * written into the track object too, so setPlayProgress clamps against the new value.
   */
  public void setDuration(int duration) {
    if (track == null || duration == progressSeekBar.getMax()) {
      return;
    }
    track.duration = duration;
    progressSeekBar.setMax(track.duration);
  }

  /**
   * Provider info is looked up only for a non-empty provider name; when none is found, the default
   * name and icon show and the action button hides. The theme is chosen separately by
   * ProviderTheme.fromKey, so a provider with info but no matching theme key still gets the
   * DEFAULT colours.
   */
  public void setTrack(Track track) {
    ProviderInfo providerInfo = null;
    if (track == null) {
      this.track = null;
    } else {
      this.track = track;
      if (!TextUtils.isEmpty(this.track.provider)) {
        providerInfo =
            AppComponents.getInstance().getProviderManager()
                .getProviderInfo(this.track.provider);
      }
    }

    if (providerInfo == null) {
      showDefaultProvider();
    } else {
      // Runs before the name and icon are set; it reads this.track, already assigned above.
      updateDownloadState();
      providerName.setText(providerInfo.getName());
      providerIcon.loadImage(providerInfo.getIconUrl(),
          R.drawable.walkman_cover_default);
      actionButton.setVisibility(View.VISIBLE);
    }
    if (this.track != null) {
      progressSeekBar.setMax(this.track.duration);
      originUrlText.setText(this.track.uri);
      applyTheme(ProviderTheme.fromKey(this.track.provider));
    } else {
      originUrlText.setText("");
      applyTheme(ProviderTheme.DEFAULT);
    }
  }

  /**
   * A missing package name or an uninstalled package shows the download action; an installed one
   * shows the open action. An empty provider name changes nothing.
   */
  private void updateDownloadState() {
    if (!TextUtils.isEmpty(track.provider)) {
      ProviderInfo providerInfo =
          AppComponents.getInstance().getProviderManager()
              .getProviderInfo(track.provider);
      if (providerInfo == null || TextUtils.isEmpty(providerInfo.getPackageName())
          || !AppComponents.getInstance().isPackageInstalled(providerInfo.getPackageName())) {
        setAppDownloadState(DownloadState.UNDOWNLOAD);
      } else {
        setAppDownloadState(DownloadState.DOWNLOADED);
      }
    }
  }

  public void updateCoverView() {
    // Local tracks release the web view and show the album cover, or the default cover when none
    // is known.
    if (track != null && track.sourceType == SongSourceType.LOCAL) {
      WebViewManager.getInstance().reset();
      if (song != null && song.songDetail != null && !TextUtils.isEmpty(song.songDetail.originAlbumCover)) {
        localCover.loadImage(song.songDetail.originAlbumCover,
            R.drawable.walkman_default_local_cover);
      } else {
        localCover.setImageResource(R.drawable.walkman_default_local_cover);
      }
    } else {
      WebViewManager webViewManager = WebViewManager.getInstance();
      if (webViewManager != null) {
        boolean attached = false;
        // Identity check for whether the active web view container is already a direct child.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
          if (contentLayout.getChildAt(i) == webViewManager.getActiveWebViewContainer()) {
            attached = true;
            break;
          }
        }
        if (!attached) {
          // The attach is posted to run after the current pass; the container is fetched again
          // then and first removed from any other parent, since a view that has a parent cannot be
          // added again.
          contentLayout.post(new Runnable() {
            @Override
            public void run() {
              View container = webViewManager.getActiveWebViewContainer();
              if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
              }
              contentLayout.addView(container, new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
          });
        }
      }
    }
  }

  public void resetWebView() {
    WebViewManager.getInstance().reset();
  }

  /**
   * byUser false keeps this sync from being reported back to the host through the switch listener.
   */
  public void setWidgetSwitch(boolean on) {
    if (on) {
      widgetSwitch.turnOn(false);
    } else {
      widgetSwitch.turnOff(false);
    }
  }

  /**
   * Colours the action button and swaps the seek-bar drawable for the theme's one.
   */
  public void applyTheme(ProviderTheme providerTheme) {
    actionButton.setBackgroundColor(GlobalConfig.getAppContext().getResources()
        .getColor(providerTheme.getThemeColor()));

    Rect progressDrawableSize = null;
    if (progressSeekBar.getProgressDrawable() != null) {
      progressDrawableSize = progressSeekBar.getProgressDrawable().getBounds();
    }
    progressSeekBar.setProgressDrawable(GlobalConfig.getAppContext().getResources()
        .getDrawable(providerTheme.getProgressStyle()));
    // The new drawable takes the old one's bounds, so it is drawn at the same size at once.
    if (progressDrawableSize != null) {
      progressSeekBar.getProgressDrawable().setBounds(progressDrawableSize);
    }
  }

  private void showDefaultProvider() {
    providerName.setText(R.string.p4_walkman_provider_default_name);
    providerIcon.setImageResource(R.drawable.walkman_cover_default);
    actionButton.setVisibility(View.GONE);
  }

  /**
   * In this class DOWNLOADING is set only after the download link opens; the next setTrack
   * recomputes UNDOWNLOAD or DOWNLOADED from whether the app is installed.
   */
  public static enum DownloadState {
    UNDOWNLOAD, DOWNLOADING, DOWNLOADED
  }

  /**
   * Each state replaces the action button's label and click handler; DOWNLOADING keeps the
   * download label but drops the handler, so taps do nothing until the state changes.
   */
  public void setAppDownloadState(DownloadState downloadState) {
    switch (downloadState) {
      case UNDOWNLOAD:
        actionButton.setText(getContext().getString(R.string.p4_walkman_download_provider_text));
        actionButton.setOnClickListener(new OnClickListener() {
          // the provider's app is fetched from its download link
          @Override
          public void onClick(View v) {
            // Provider info is fetched at tap time for the track shown then.
            ProviderInfo providerInfo =
                AppComponents.getInstance().getProviderManager().getProviderInfo(track.provider);
            if (providerInfo == null || TextUtils.isEmpty(providerInfo.getAppDownloadUrl())) {
              showNoInfoToast();
              return;
            }
            try {
              getContext().startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse(providerInfo.getAppDownloadUrl())));
              setAppDownloadState(DownloadState.DOWNLOADING);
            } catch (ActivityNotFoundException e) {
              showLowVersionToast();
            }
          }
        });
        break;
      case DOWNLOADING:
        actionButton.setText(getContext().getString(R.string.p4_walkman_download_provider_text));
        actionButton.setOnClickListener(null);
        break;
      case DOWNLOADED:
        // The provider key is passed as the format argument of the open label.
        actionButton.setText(getContext().getString(R.string.p4_walkman_open_provider_text,
            track.provider));
        actionButton.setOnClickListener(new OnClickListener() {
          // the track opens in the provider's app
          @Override
          public void onClick(View v) {
            ProviderInfo providerInfo =
                AppComponents.getInstance().getProviderManager().getProviderInfo(track.provider);
            try {
              // setPackage limits the link to the provider's own app; if it cannot handle it, the
              // low-version toast shows.
              getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(track.uri))
                  .setPackage(providerInfo.getPackageName()));
            } catch (ActivityNotFoundException e) {
              showLowVersionToast();
            }
          }
        });
        break;
    }
  }

  /**
   * PREPARING shows the spinning loader and blocks taps; any other state stops the spin and
   * re-enables taps, with the pause icon for PLAYING and the play icon for everything else, null
   * included.
   */
  public void setState(State state) {
    if (state == State.PREPARING) {
      playButton.setImageResource(R.drawable.walkman_loading);
      playButton.setAnimation(rotateAnimation);
      playButton.setClickable(false);
    } else {
      playButton.clearAnimation();
      playButton.setClickable(true);
      if (state == State.PLAYING) {
        playButton.setImageResource(R.drawable.ic_walkman_pause_style);
      } else {
        playButton.setImageResource(R.drawable.ic_walkman_play_style);
      }
    }
  }

  public void setListener(PlayerCallback listener) {
    this.listener = listener;
  }

  public void focusSongTitle() {
    songTitleText.setSelected(true);
    songTitleText.requestFocus();
  }

  /**
   * Static and shown on the application context, so they need no view state.
   */
  private static void showNoInfoToast() {
    Toast
        .makeText(
            GlobalConfig.getAppContext(),
            GlobalConfig.getAppContext().getResources()
                .getString(R.string.p4_walkman_redirect_failed_no_info), Toast.LENGTH_SHORT)
        .show();
  }

  private static void showLowVersionToast() {
    Toast
        .makeText(
            GlobalConfig.getAppContext(),
            GlobalConfig.getAppContext().getResources()
                .getString(R.string.p4_walkman_redirect_failed_low_version), Toast.LENGTH_SHORT)
        .show();
  }
}
