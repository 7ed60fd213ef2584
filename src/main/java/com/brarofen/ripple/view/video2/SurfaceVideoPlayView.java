/*
 * Supplies a VideoPlayView with a SurfaceView as its display: the view is made and put at index 0,
 * under the other children, when prepareDisplayView is called, and the holder's callbacks tell the
 * base view when the surface can be drawn on and when it is gone.
 */
package com.brarofen.ripple.view.video2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.brarofen.ripple.video.RippleMediaPlayer;

/**
 * The video view of rip_view_video_surface2 (before API 14): the video is drawn on a SurfaceView
 * added under the controls when it first plays.
 */
public class SurfaceVideoPlayView extends VideoPlayView {

  private SurfaceView surfaceView;

  public SurfaceVideoPlayView(Context context) {
    super(context);
  }

  public SurfaceVideoPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SurfaceVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View prepareDisplayView() {
    surfaceView = new SurfaceView(getContext());
    // The base view hears only creation and destruction; size changes are ignored.
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        onDisplayPrepared();
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        onDisplayDestroyed();
      }
    });
    addView(surfaceView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, Gravity.CENTER));
    return surfaceView;
  }

  @Override
  protected void setDisplay(RippleMediaPlayer mediaPlayer) {
    // Relies on prepareDisplayView having run first, since surfaceView is only set there.
    mediaPlayer.setDisplay(surfaceView.getHolder(), this);
  }
}
