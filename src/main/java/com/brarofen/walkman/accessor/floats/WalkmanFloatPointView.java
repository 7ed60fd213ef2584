/*
 * Shows a draggable floating button in its own overlay window, plus a second overlay window
 * (infoView) that pops up beside it with the song title and provider. onTouchEvent moves the
 * window once a finger passes the paging touch slop, snaps it to the nearer horizontal screen edge
 * on release, and treats a release without a drag as a click. The popup's position is worked out
 * from the button's window params on every move, so both windows travel together. showSongInfo
 * adds the popup and queues a delayed handler message that animates it out, while infoShown and
 * infoHiding decide whether it comes back. onFinishInflate must run before any other method, since
 * it creates the window params, the popup and the WindowManager handle.
 */
package com.brarofen.walkman.accessor.floats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.ripple_framework.util.DisplayUtil;


public class WalkmanFloatPointView extends FrameLayout {

  /**
   * Milliseconds for the slide to the screen edge in slideToEdge.
   */
  private static final long SWITCH_SIDE_ANIMATOR_DURATION = 200;
  /**
   * Length in milliseconds of each half of the preparing pulse, so one fade up and back down takes
   * twice this.
   */
  private static final long BACKGROUND_ANIMATOR_DURATION = 1000;
  /**
   * Milliseconds the song info popup stays up before the queued message hides it; each
   * showSongInfo call restarts this wait.
   */
  private static final long INFO_INTERVAL = 3000;

  private static final int INFO_VIEW_MESSAGE = 1;


  /**
   * Not a child of this layout: it is added to and removed from the WindowManager as its own
   * window, using infoParams.
   */
  private GrowSongInfoView infoView;
  private AsyncImageView backgroundImage;
  private ImageView contentImage;

  private View bgHolder;
  private FrameLayout leftSlot;
  private FrameLayout rightSlot;

  /**
   * Pixel distance a finger must move from the down point before a drag starts.
   */
  private int touchSlop;

  private WindowManager windowManager;
  /**
   * Position of this view's own overlay window; with LEFT|TOP gravity, x and y are screen pixels
   * from the top-left corner, and the popup's position is derived from them.
   */
  private WindowManager.LayoutParams windowParams;
  private WindowManager.LayoutParams infoParams;
  /**
   * True while infoView is added to the WindowManager; it decides between addView and
   * updateViewLayout, and guards removeView.
   */
  private boolean infoShown;
  /**
   * Side rule updateInfoPosition uses while dragging; set when the popup is added and again when a
   * slide to an edge ends.
   */
  private boolean infoOnLeft;
  private boolean dragging;

  private float touchDownX;
  private float touchDownY;
  /**
   * Before a drag these still hold the down point, so the slop test measures the whole move from
   * there; during a drag they follow the latest point.
   */
  private float lastTouchX;
  private float lastTouchY;
  /**
   * Finger position when the slop was crossed; dragTo moves the window by the finger's travel
   * since then, so the window does not jump by the slop distance.
   */
  private float dragStartX;
  private float dragStartY;
  private int windowStartX;
  private int windowStartY;

  private View.OnClickListener clickListener;
  /**
   * Holds the running preparing pulse; its end listener restarts it only while this field is
   * non-null, so setting it to null ends the loop.
   */
  private AnimationSet animationSet;

  private Scroller scroller;
  private ValueAnimator slideAnimator;

  private boolean suspended = false;
  /**
   * True from the start of animateInfoOut until its callback runs; showSongInfo clears it to ask
   * for the popup to be shown again once the hide animation ends.
   */
  private boolean infoHiding;

  /**
   * INFO_VIEW_MESSAGE is queued here to time the info popup, which goes when it comes.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == INFO_VIEW_MESSAGE) {
        animateInfoOut();
      }
    }
  };

  /**
   * Builds the view from its layout so onFinishInflate runs and finds the child views; the plain
   * constructors on their own leave every field null.
   */
  public static WalkmanFloatPointView newInstance(Context context) {
    return (WalkmanFloatPointView) LayoutInflater.from(context)
        .inflate(R.layout.p4_player_walkman_float_point_layout, null);
  }

  public WalkmanFloatPointView(Context context) {
    super(context);
  }

  public WalkmanFloatPointView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WalkmanFloatPointView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    contentImage = (ImageView) findViewById(R.id.walkman_float_point_content_iv);
    backgroundImage = (AsyncImageView) findViewById(R.id.walkman_float_point_background_iv);
    bgHolder = findViewById(R.id.walkman_float_bg_holder);
    leftSlot = (FrameLayout) findViewById(R.id.walkman_float_left_slot);
    rightSlot = (FrameLayout) findViewById(R.id.walkman_float_right_slot);

    // Requests the cover bitmap at 40dp on each side, converted to pixels for this screen.
    backgroundImage.setRequireSize(DisplayUtil.dpToPx(getContext(), 40),
        DisplayUtil.dpToPx(getContext(), 40));

    // Starts the cover at the resting 0.6 alpha used in every state except preparing.
    updateBackgroundAlpha();

    infoView = (GrowSongInfoView) View.inflate(getContext(), R.layout.p4_player_walkman_float_info_layout, null);

    // The paging slop is larger than the plain touch slop, so a slightly shaky tap still counts as
    // a click.
    touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    scroller = new Scroller(getContext());

    // Padding is 15 raw pixels, not dp.
    applyPadding(this);
    infoShown = false;

    // Must follow the infoView inflation above, because the popup's params are attached to it
    // here.
    setupLayoutParams();
  }

  /**
   * TYPE_PHONE lets both windows float over other apps; FLAG_NOT_TOUCH_MODAL passes touches
   * outside them to the windows behind, and FLAG_NOT_FOCUSABLE keeps key input away from them.
   * WRAP_CONTENT sizes each window to its view.
   */
  private void setupLayoutParams() {
    windowParams = new WindowManager.LayoutParams();
    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    windowParams.format = PixelFormat.RGBA_8888;
    windowParams.gravity = Gravity.LEFT | Gravity.TOP;
    windowParams.width = LayoutParams.WRAP_CONTENT;
    windowParams.height = LayoutParams.WRAP_CONTENT;
    // The button starts at the left edge, with its top at half the screen height.
    windowParams.x = getDefaultX();
    windowParams.y = getDefaultY();
    // Resolves to the WindowManager.LayoutParams overload below, which only stores the params.
    setLayoutParams(windowParams);

    infoParams = new WindowManager.LayoutParams();
    infoParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    infoParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    infoParams.format = PixelFormat.RGBA_8888;
    infoParams.gravity = Gravity.LEFT | Gravity.TOP;

    // infoParams x and y stay unset until updateInfoPosition computes them.
    infoParams.width = LayoutParams.WRAP_CONTENT;
    infoParams.height = LayoutParams.WRAP_CONTENT;
    infoView.setLayoutParams(infoParams);
  }

  /**
   * Returns true for every event so this view keeps receiving the whole gesture through to the up
   * or cancel.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x;
    float deltaX;
    float y;
    float deltaY;
    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        lastTouchX = touchDownX = event.getRawX();
        lastTouchY = touchDownY = event.getRawY();
        windowStartX = windowParams.x;
        windowStartY = windowParams.y;
        break;

      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          x = event.getRawX();
          deltaX = Math.abs(x - lastTouchX);
          y = event.getRawY();
          deltaY = Math.abs(y - lastTouchY);
          // Example: with a slop of 16px, a move 10px from the down point is still a possible tap;
          // at 20px the drag starts.
          if (deltaX > touchSlop || deltaY > touchSlop) {
            // A snap slide still running is stopped without its listeners, so its end step cannot
            // jump x to the edge, and the drag restarts from where the window is now.
            if (slideAnimator != null && slideAnimator.isRunning()) {
              slideAnimator.removeAllListeners();
              slideAnimator.cancel();
              windowStartX = windowParams.x;
              windowStartY = windowParams.y;
            }
            dragStartX = x;
            dragStartY = y;
            dragging = true;
          }
        }

        if (dragging) {
          x = event.getRawX();
          y = event.getRawY();
          dragTo(x, y);
          lastTouchX = x;
          lastTouchY = y;
        }
        break;

      // An up without a drag counts as a click; after a drag the window snaps to an edge instead.
      case MotionEvent.ACTION_UP:
        if (dragging) {
          slideToEdge();
          dragging = false;
        } else {
          notifyClick();
        }
        break;

      // A cancelled gesture still snaps after a drag but never clicks.
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          slideToEdge();
          dragging = false;
        }
        break;

      default:
        break;
    }
    return true;
  }

  /**
   * Example: window started at x=100 and the drag began at raw x=300, so a finger at 350 puts the
   * window at x=150. The popup keeps its current side while dragging, even past the middle.
   */
  private void dragTo(float x, float y) {
    if (windowParams != null) {
      windowParams.x = (int) (windowStartX + x - dragStartX);
      windowParams.y = (int) (windowStartY + y - dragStartY);
      windowManager.updateViewLayout(this, windowParams);

      if (infoShown) {
        updateInfoPosition(infoOnLeft, windowParams, false);
      }
    }
  }

  private void notifyClick() {
    if (clickListener != null) {
      clickListener.onClick(this);
    }
  }

  /**
   * A window in the left half snaps to x=0; otherwise it snaps to screen width minus this view's
   * measured width, flush with the right edge. Example: a 1080px screen and a 120px view send
   * x=700 to 960.
   */
  public void slideToEdge() {
    if (windowParams != null) {
      if (slideAnimator != null && slideAnimator.isRunning()) {
        slideAnimator.cancel();
      }
      boolean left = isOnLeftSide();
      int start = windowParams.x;
      int end = left ? 0 : getScreenWidth() - getMeasuredWidth();
      slideAnimator = ValueAnimator.ofFloat(new float[]{start, end}).setDuration(SWITCH_SIDE_ANIMATOR_DURATION);
      slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // The animated value is a boxed Float, unboxed and then truncated to whole pixels.
          windowParams.x = (int) (float) (Float) animation.getAnimatedValue();
          windowManager.updateViewLayout(WalkmanFloatPointView.this, windowParams);
          if (infoShown) {
            updateInfoPosition(infoOnLeft, windowParams, false);
          }
        }
      });
      // at the edge the info popup moves to the side it now has room on
      slideAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Writes the target directly, so the final position does not depend on the last frame's
          // value.
          windowParams.x = end;
          windowManager.updateViewLayout(WalkmanFloatPointView.this, windowParams);
          if (infoShown) {
            infoOnLeft = left;
            updateInfoPosition(left, windowParams, false);
          }
        }
      });
      slideAnimator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (slideAnimator != null && slideAnimator.isRunning()) {
      slideAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  /**
   * PREPARING hides the content icon and loops the cover's alpha from 0.4 up to 0.8 and back down;
   * any other state ends that loop, restores 0.6 and shows the icon again. Separately, the icon's
   * frame animation runs only in PLAYING.
   */
  public void updateState(State state) {
    if (state == State.PREPARING) {
      AnimationSet animationSet = new AnimationSet(true);
      AlphaAnimation increasingAlpha = new AlphaAnimation(0.4f, 0.8f);
      increasingAlpha.setDuration(BACKGROUND_ANIMATOR_DURATION);
      animationSet.addAnimation(increasingAlpha);
      AlphaAnimation decreasingAlpha = new AlphaAnimation(0.8f, 0.4f);
      decreasingAlpha.setDuration(BACKGROUND_ANIMATOR_DURATION);
      // The offset starts the fade down once the fade up has ended.
      decreasingAlpha.setStartOffset(BACKGROUND_ANIMATOR_DURATION);
      animationSet.addAnimation(decreasingAlpha);
      this.animationSet = animationSet;
      animationSet.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        // the pulse runs again while still preparing
        @Override
        public void onAnimationEnd(Animation animation) {
          // Reads the field, not the local, so clearing animationSet in the other branch stops the
          // restart.
          if (WalkmanFloatPointView.this.animationSet != null) {
            backgroundImage.startAnimation(WalkmanFloatPointView.this.animationSet);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      backgroundImage.startAnimation(animationSet);
      contentImage.setVisibility(View.GONE);
    } else {
      // The listener is removed before clearAnimation, so the end callback cannot start the pulse
      // again.
      if (animationSet != null) {
        animationSet.setAnimationListener(null);
        animationSet = null;
      }
      backgroundImage.clearAnimation();
      updateBackgroundAlpha();
      contentImage.setVisibility(View.VISIBLE);
    }

    // The cast needs the content image's drawable to be an AnimationDrawable; stop is called in
    // every state other than PLAYING, PREPARING included.
    AnimationDrawable contentAnimationDrawable = (AnimationDrawable) contentImage.getDrawable();
    if (state == State.PLAYING) {
      if (!contentAnimationDrawable.isRunning()) {
        contentAnimationDrawable.start();
      }
    } else {
      contentAnimationDrawable.stop();

    }
  }

  /**
   * Without a cover URL the current image is left as it is.
   */
  public void bindCover(Song song) {
    if (song == null) {
      return;
    }
    if (song != null && song.songDetail != null && !TextUtils.isEmpty(song.songDetail.originAlbumCover)) {
      backgroundImage.loadImage(song.songDetail.originAlbumCover, R.drawable.walkman_cover_default);
    }
  }

  /**
   * The author gets a leading space and the provider formatted through a string resource, and
   * stays null without a provider. If the popup is up, the pending hide is dropped and infoHiding
   * cleared, so a hide animation already running re-adds the popup when it ends. Either way a new
   * hide is queued INFO_INTERVAL later.
   */
  public void showSongInfo(Song song, Track track) {
    if (song == null || song.songBase == null) {
      return;
    }
    String title = song.songBase.name;
    String author = null;
    if (track != null && !TextUtils.isEmpty(track.provider)) {
      author = " " + GlobalConfig.getAppContext().getResources()
          .getString(R.string.p4_walkman_float_provider_format, track.provider);
    }
    infoView.setInfo(title, author);
    if (infoShown) {
      handler.removeMessages(INFO_VIEW_MESSAGE);
      infoHiding = false;
    } else {
      addToWindow();
    }
    handler.sendEmptyMessageDelayed(INFO_VIEW_MESSAGE, INFO_INTERVAL);
  }

  /**
   * force is needed because infoShown is still false here, which makes updateInfoPosition call
   * addView; infoShown is set only afterwards.
   */
  private void addToWindow() {
    boolean onLeft = isOnLeftSide();
    updateInfoPosition(onLeft, windowParams, true);
    infoView.animateInfo(true, onLeft, null);
    infoShown = true;
    infoOnLeft = onLeft;
  }

  /**
   * reshow is true only when showSongInfo ran during the animation, clearing infoHiding while
   * infoShown stayed true; the popup is then removed and added again on the current side with a
   * new show animation.
   */
  private void animateInfoOut() {
    infoHiding = true;
    infoView.animateInfo(false, infoOnLeft, new AnimationCallback() {
      @Override
      public void onAnimationEnd() {
        boolean reshow = infoShown && !infoHiding;
        infoHiding = false;
        removeInfoView();
        if (reshow) {
          addToWindow();
        }
      }
    });
  }

  /**
   * The popup's top sits 15px below the button's top. On the left it overlaps the button's right
   * edge by 15px, and on the right its right edge overlaps the button's left edge by 15px.
   * Example: button at x=0 and 120px wide gives popup x=105. measure(0, 0) uses UNSPECIFIED specs,
   * so widths are content sizes even before layout.
   */
  private void updateInfoPosition(boolean onLeft, WindowManager.LayoutParams father, boolean force) {
    if (force || infoShown) {
      measure(0, 0);
      infoParams.y = father.y + 15;
      if (onLeft) {
        infoParams.x = father.x + getMeasuredWidth() - 15;
      } else {
        infoView.measure(0, 0);
        infoParams.x = father.x - infoView.getMeasuredWidth() + 15;
      }
      // infoShown is false only on the forced call from addToWindow, the one point where the popup
      // window is added.
      if (infoShown) {
        windowManager.updateViewLayout(infoView, infoParams);
      } else {
        windowManager.addView(infoView, infoParams);
      }
    }
  }

  public void attachToWindow() {
    windowManager.addView(this, windowParams);
  }

  public void removeFromWindow() {
    removeInfoView();
    windowManager.removeView(this);
  }

  private void removeInfoView() {
    if (infoShown) {
      infoShown = false;
      windowManager.removeView(infoView);
    }
  }

  /**
   * Compares the window's left edge, not its center, with half the screen width; x exactly at the
   * half counts as left.
   */
  private boolean isOnLeftSide() {
    int screenWidthHalf;
    int screenWidth = getScreenWidth();
    screenWidthHalf = screenWidth / 2;
    return windowParams.x <= screenWidthHalf;
  }

  /**
   * Uses getSize from API 13 onward and the older getWidth before that.
   */
  private int getScreenWidth() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point point = new Point();
      windowManager.getDefaultDisplay().getSize(point);
      return point.x;
    } else {
      return windowManager.getDefaultDisplay().getWidth();
    }
  }

  /**
   * View.setAlpha exists only from Honeycomb, so older releases hold the image at 0.6 with a 50ms
   * fillAfter animation.
   */
  private void updateBackgroundAlpha() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      backgroundImage.setAlpha(0.6f);
    } else {
      AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.6f);
      alphaAnimation.setDuration(50);
      alphaAnimation.setFillAfter(true);
      backgroundImage.startAnimation(alphaAnimation);
    }
  }

  private int getDefaultX() {
    return 0;
  }

  /**
   * Half the display height in pixels, used as the button window's first top position.
   */
  private int getDefaultY() {
    int defaultYDivide;
    WindowManager windowManager = (WindowManager) GlobalConfig.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point point = new Point();
      windowManager.getDefaultDisplay().getSize(point);
      defaultYDivide = point.y / 2;
    } else {
      defaultYDivide = windowManager.getDefaultDisplay().getHeight() / 2;
    }
    return defaultYDivide;
  }

  /**
   * Also applied to the popup, which lives in its own window and would not follow this view
   * otherwise.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    infoView.setVisibility(visibility);
  }

  /**
   * A tap on either window reaches the same listener; this view's taps come through notifyClick in
   * onTouchEvent, not through View's click handling.
   */
  @Override
  public void setOnClickListener(OnClickListener l) {
    this.clickListener = l;
    infoView.setOnClickListener(clickListener);
  }

  /**
   * Overloads rather than overrides View.setLayoutParams: it only keeps the reference, which takes
   * effect when attachToWindow adds the window.
   */
  public void setLayoutParams(WindowManager.LayoutParams params) {
    this.windowParams = params;
  }

  private static void applyPadding(View view) {
    view.setPadding(15, 15, 15, 15);
  }

}
